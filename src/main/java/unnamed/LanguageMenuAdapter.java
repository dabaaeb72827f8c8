/*
 * Supplies the rows of a language menu, each with a round picture, a name and a click action. The
 * constructor picks the entries to show. When filtered, it keeps only localizations whose code
 * matches one of the first 52 languages in the current group; otherwise it keeps all of them. For
 * each kept entry it decodes one picture into bitmaps, in the same order as visibleItems. getView
 * builds each row, sizes it from containerWidth, and either sends a message to the supplied
 * Handler or opens another app or its store page.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

public class LanguageMenuAdapter extends BaseAdapter {

	public LayoutInflater inflater;

    public List<LocalizationEntry> allLocalizations;
    public List<LocalizationEntry> visibleItems = new ArrayList<LocalizationEntry>();

	public List<LanguageInfo> selectedLanguages;

    public String groupCode; // used to filter out the localizations

	// key of the name field shown for each language
	public String labelField;

    /**
     * Holds one bitmap, or null, per entry of visibleItems, at the same index.
     */
    public ArrayList<Bitmap> bitmaps;

    public GlobalClass app;
    public Handler handler;

    public boolean filtered;

	public int containerWidth;
	public int fontBase;

	public Activity activity;

	public LanguageMenuAdapter(Context c, AssetManager asset, String labelField, int containerWidth, int fontbase, Handler h, boolean filtered)
	{
        this.app = (GlobalClass)c.getApplicationContext();
		inflater = LayoutInflater.from(c);
		activity = (Activity)c;
		this.containerWidth = containerWidth;
		this.fontBase = fontbase;

        handler = h;

        bitmaps = new ArrayList<Bitmap>();

        // subList needs at least 52 languages, or it throws. It returns a view of the global list
        // rather than a copy.
        selectedLanguages = app.getLanguages().subList(0, 52);
        allLocalizations = app.getLocalizations();

        this.filtered = filtered;

        // When not filtered, groupCode is empty and no entry is filtered out.
        groupCode = filtered ? GlobalClass.languageGroup : "";

        this.labelField = labelField;
        for (LocalizationEntry localization : allLocalizations) {

            if (filtered) {

                String localCode = localization.getValue("code");

                boolean filterOut = true;
                
                for (LanguageInfo language: selectedLanguages) {

                    // An entry stays if any selected language has both the same code and the
                    // current group.
                    if (language.getValue("code").equals(localCode) && language.getValue("group").equals(groupCode)) {
                        filterOut = false;
                    }
                }
                
                if (filterOut) continue;
            }

            visibleItems.add(localization);

            String langCode = localization.getValue("code");

            String pkgName = "";

            // The package name comes from the entry: "ja" maps to a fixed name; otherwise "uname"
            // is lower-cased and appended, so "French" gives kuma.lingocards.french.
            if (langCode.equals("ja")) {
                pkgName = "kuma.LingoCards.Japanese";
            } else {
                pkgName = "kuma.lingocards." + localization.getValue("uname").toLowerCase();
            }

            String assetPath;

            boolean savedLanguage = AllFunction.isPackageExisted(pkgName, activity);

            // The coloured picture is used when the matching app is installed or the list is
            // filtered; otherwise the black picture is used.
            if (savedLanguage || filtered) {

                assetPath = "building_round/" + langCode + "_building_round.png";
            } else {
                
                assetPath = "building_round_black/" + langCode + "_building_round_black.png";
            }

            try {

                InputStream is = asset.open(assetPath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension of the picture.
                options.inSampleSize = 2;

                Bitmap bm = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), options);

                bitmaps.add(bm);

                is.close();
            } catch (IOException ex) {
                // An empty (null) bitmap keeps the bitmaps in step with visibleItems.
                bitmaps.add(null);
                ex.printStackTrace();
            }
        }
    }

	@Override
	public int getCount() {

		return visibleItems.size();
	}

	@Override
	public Object getItem(int index) {

		// The item is the position itself, boxed as an Integer.
		return index;
	}
	@Override
	public long getItemId(int index) {

		return index;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A new row is inflated on every call, and the recycled view passed in is not reused.
		View convertView = inflater.inflate(R.layout.rightmenu_item, parent, false);
        // When unfiltered, visibleItems holds every localization in the same order, so either list
        // lines up with bitmaps.
        List<LocalizationEntry> container = filtered ? visibleItems : allLocalizations;

		final LocalizationEntry localization = container.get(position);

        String langCode = localization.getValue("code");

        String pkgName = "";

        if (langCode.equals("ja")) {
            pkgName = "kuma.LingoCards.Japanese";
        } else {
            pkgName = "kuma.lingocards." + localization.getValue("uname").toLowerCase();
        }

        final String appid = pkgName;

        TextView label = (TextView) convertView.findViewById(R.id.titleword);

        String appName = localization.getValue(labelField);
        // An empty name in labelField falls back to the "en" name.
        if (appName.equals("")) {
            appName = localization.getValue("en");
        }
        label.setText(appName);
        // Integer division: a fontBase of 400 gives a text size of 20.
        label.setTextSize(fontBase/20);
        
        // With containerWidth 720, the picture is 120 wide, 80 high and padded by 20 on each side;
        // the gradient is 480 wide and 80 high.
        int thumbNail_pixel = containerWidth / 6;

        ImageView imageView = (ImageView) convertView.findViewById(R.id.round_image);
        imageView.setImageBitmap(this.bitmaps.get(position));

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = thumbNail_pixel;
        params.height = params.width * 2/3;
        imageView.setPadding(params.width / 6, 0, params.width / 6, 0);
        imageView.setLayoutParams(params);

        ImageView gradient = (ImageView) convertView.findViewById(R.id.gradient);

        params = gradient.getLayoutParams();
        params.width = containerWidth * 2/3;
        params.height = (imageView.getLayoutParams().height);
        gradient.setLayoutParams(params);

        gradient.setVisibility(filtered ? View.INVISIBLE : View.VISIBLE);

        View.OnClickListener clickListener;

        // The row for the running app hides its gradient, and clicking it only sends message 1.
        if (appid.equals(activity.getPackageName())) {

            gradient.setVisibility(View.INVISIBLE);

            clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Message message = new Message();
                    message.what = 1;

                    handler.sendMessage(message);
                }

            };
        } else {

            clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // A filtered click sends message 1 when the chosen code equals the current
                    // source language and message 2 otherwise, both carrying the code and path
                    // under fixed keys.
                    if (filtered) {

                        Message message = new Message();

                        message.what = 1;

                        Bundle msgData = new Bundle();
                        String[] codeAndPath = AllFunction.getLanguageCodeByAppId(appid);
                        msgData.putString("selectLanguageCode", codeAndPath[0]);
                        msgData.putString("selectLanguagePath", codeAndPath[1]);

                        if (!GlobalClass.languageSourceCode().equals(codeAndPath[0])) {
                            message.what = 2;
                        }

                        message.setData(msgData);

                        handler.sendMessage(message);
                    } else {

                        // An installed app is launched with a "Launch_Already" flag, and this
                        // activity finishes; otherwise its store page is opened.
                        if (AllFunction.isPackageExisted(appid, activity)) {

                            PackageManager manager = activity.getPackageManager();

                            Intent i = manager.getLaunchIntentForPackage(appid);

                            Bundle extras = new Bundle();
                            extras.putBoolean("Launch_Already", true);
                            i.putExtras(extras);
                            activity.startActivity(i);
                            activity.finish();
                        } else {

                            Intent i = new Intent(Intent.ACTION_VIEW);

                            i.setData(Uri.parse("market://details?id=" + appid));
                            activity.startActivity(i);
                        }
                    }
                }
            };
        }

        convertView.setOnClickListener(clickListener);

		return convertView;
	}
}
