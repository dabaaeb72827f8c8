/*
 * Shows a list of cards in a RecyclerView whose layout follows a type code: 2 is a grid, 3 a
 * two-column staggered grid, and any other value a single column. newInstance packs the settings
 * into the argument bundle, onCreate unpacks them, and onViewCreated builds the layout manager and
 * a WordListAdapter configured with them. The context and handler are not in the bundle;
 * setHandler must be called before the view is created, otherwise configure receives a null
 * handler.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

// 用來表示 GridView, LinearView, StaggeredGridView 的Fragment
public class WordGridFragment extends Fragment {
    public List<Card> items;
    public GridLayoutManager gridLayoutManager;
    public WordListAdapter adapter;
    public Context context;
    public Handler handler;
    public double currentLevel;
    /**
     * 1 means the single-column layout, used when no type argument is given.
     */
    public int type=1;
    public boolean tmpUnlock;
    public String contentType;
    public boolean fullVersion;
    public int dp;
    public int display,modeContent;
    public String language,languageLearn;

/**
 * The item list is wrapped as the single element of an ArrayList so it can travel under the "list"
 * key. onCreate reads element 0 back.
 */
public static WordGridFragment newInstance(GlobalClass gc, int type, String kind, List<Card> items, int display,double currentContentLevel,boolean tmp) {
    WordGridFragment fragment = new WordGridFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    args.putString("content_type", kind);
    ArrayList arrayList = new ArrayList<>();
    arrayList.add(items);
    args.putParcelableArrayList("list", arrayList);
    args.putInt("dp", gc.screenDp);
    args.putInt("display", display);
    args.putInt("modeContent", gc.getModeContent());
    args.putDouble("current_level", currentContentLevel);
    // The full-version flag is fixed when the fragment is created.
    args.putBoolean("full_version",  PurchaseCheck.isFullVersion(gc));
    args.putString("language", gc.language);
    args.putString("languageLearn", GlobalClass.appLanguageCode);
    args.putBoolean("TmpUnlock", tmp);
    fragment.setArguments(args);
    return fragment;
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments fall back to type 1, content "sentence", dp 0 and display 0;
            // current_level and modeContent fall back to 0.
            type = getArguments().getInt("type", 1);
            contentType=getArguments().getString("content_type","sentence");
            dp=getArguments().getInt("dp", 0);
            display=getArguments().getInt("display", 0);
            currentLevel=getArguments().getDouble("current_level");
            modeContent=getArguments().getInt("modeContent");
            fullVersion = getArguments().getBoolean("full_version", false);
            tmpUnlock=getArguments().getBoolean("TmpUnlock", false);
            language = getArguments().getString("language");
            languageLearn = getArguments().getString("languageLearn");

                // Requires the "list" entry; without it getParcelableArrayList returns null and
                // get(0) throws.
                items=(List<Card>)getArguments().getParcelableArrayList("list").get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal, container, false);
        // Binding here is paired with the unbind in onDestroyView, so bound fields do not outlive
        // the view.
        ButterKnife.bind( this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void setHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final RecyclerView.LayoutManager mLayoutManager;
        if (type == 2) {    //GridView
            // Sentences and questions get one column, the alphabet five, and every other kind
            // three.
            if(contentType.equals("sentence")||contentType.equals("question"))
                gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            else if(contentType.equals("alphabet"))
                gridLayoutManager = new GridLayoutManager(getActivity(), 5);
            else gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            mLayoutManager = gridLayoutManager;
        } else if (type == 3) {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {    //LinearView
            mLayoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(mLayoutManager);
        adapter=new WordListAdapter(getActivity(),items);
        adapter.configure(dp,display,modeContent,fullVersion,contentType,language,handler);
        recyclerView.setAdapter(adapter);



        // gridLayoutManager is set only for type 2, so the span lookup applies only to the grid
        // layouts.
        if (gridLayoutManager != null) {
            // header and footer items take the full row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a three-column grid a header or footer takes all 3 spans and fills its
                    // row, while each card takes 1.
                    return adapter.isHeader(position) || adapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}
