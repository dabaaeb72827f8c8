package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over cards of three kinds, chosen by the card's "type": title rows,
 * sentence rows (type "sentence" or "question") and word rows (any other type). Subclasses
 * create the holders, bind them and count the items.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_WORD = 1;
    public static final int TYPE_SENTENCE = 2;

    public List<Card> items;
    public LayoutInflater inflater;
    public int titleCount;
    public int itemCount;
    public int cursor;

    public SectionedAdapter(Context context, List<Card> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateTitleHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateWordHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateSentenceHolder(ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).getValue("type");
        if (type.equals("title")) {
            return TYPE_TITLE;
        } else if (type.equals("sentence") || type.equals("question")) {
            return TYPE_SENTENCE;
        }
        return TYPE_WORD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return onCreateTitleHolder(parent);
        } else if (viewType == TYPE_SENTENCE) {
            return onCreateSentenceHolder(parent);
        }
        return onCreateWordHolder(parent);
    }

    /**
     * A title row; in a grid it spans the full row.
     */
    public boolean isHeader(int position) {
        return getItemViewType(position) == TYPE_TITLE;
    }

    /**
     * A sentence or question row; in a grid it spans the full row too.
     */
    public boolean isFooter(int position) {
        return getItemViewType(position) == TYPE_SENTENCE;
    }
}
