package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;

/**
 * Fills the main screen's row of language symbols, one row per group app (apac, neur, wse, cee,
 * samea, ling) and one for single apps. The views come in the order of the codes below; each shows
 * assets symbol/<code>.png. A tap switches the source (group app, what=3 to the handler) or opens
 * that language's app or store page (single app).
 */
public class SymbolLoader {

    public static final String[] APAC = {"ja", "ko", "zh-CN", "zh-TW", "zh-HK", "th", "vi", "id", "nan-TW", "hak"};
    public static final String[] NEUR = {"sv", "no", "fi", "da", "lv", "is", "cy"};
    public static final String[] WSE = {"fr", "en", "en-US", "de", "it", "es", "es-MX", "ca", "nl", "pt", "pt-PT"};
    public static final String[] CEE = {"ru", "pl", "bs", "hu", "cs", "sk", "el", "ro", "sq", "hr", "sr", "mk"};
    public static final String[] SAMEA = {"tr", "ar-AE", "ar-EG", "hi", "sw", "bn", "hy", "af", "ta"};
    public static final String[] LING = {"la", "eo"};
    public static final String[] SINGLE = {"ja", "fr", "en", "de", "zh-CN", "zh-TW", "ko", "zh-HK", "tr", "es", "nl", "pt", "sv", "it", "pl"};

    public Handler handler;
    public ImageView[] apacSymbols, neurSymbols, wseSymbols, ceeSymbols, sameaSymbols, lingSymbols, singleSymbols;

    public SymbolLoader(Handler handler) {
        this.handler = handler;
    }

    public void setApacSymbols(ImageView... views) { apacSymbols = views; }
    public void loadApacImages(AssetManager assets) { loadImages(apacSymbols, APAC, assets); }
    public void setApacWidth(int width) { setWidth(apacSymbols, width); }
    public void bindApacSymbols(String packageName, Activity activity) { bindSymbols(apacSymbols, APAC, packageName, activity); }

    public void setNeurSymbols(ImageView... views) { neurSymbols = views; }
    public void loadNeurImages(AssetManager assets) { loadImages(neurSymbols, NEUR, assets); }
    public void setNeurWidth(int width) { setWidth(neurSymbols, width); }
    public void bindNeurSymbols(String packageName, Activity activity) { bindSymbols(neurSymbols, NEUR, packageName, activity); }

    public void setWseSymbols(ImageView... views) { wseSymbols = views; }
    public void loadWseImages(AssetManager assets) { loadImages(wseSymbols, WSE, assets); }
    public void setWseWidth(int width) { setWidth(wseSymbols, width); }
    public void bindWseSymbols(String packageName, Activity activity) { bindSymbols(wseSymbols, WSE, packageName, activity); }

    public void setCeeSymbols(ImageView... views) { ceeSymbols = views; }
    public void loadCeeImages(AssetManager assets) { loadImages(ceeSymbols, CEE, assets); }
    public void setCeeWidth(int width) { setWidth(ceeSymbols, width); }
    public void bindCeeSymbols(String packageName, Activity activity) { bindSymbols(ceeSymbols, CEE, packageName, activity); }

    public void setSameaSymbols(ImageView... views) { sameaSymbols = views; }
    public void loadSameaImages(AssetManager assets) { loadImages(sameaSymbols, SAMEA, assets); }
    public void setSameaWidth(int width) { setWidth(sameaSymbols, width); }
    public void bindSameaSymbols(String packageName, Activity activity) { bindSymbols(sameaSymbols, SAMEA, packageName, activity); }

    public void setLingSymbols(ImageView... views) { lingSymbols = views; }
    public void loadLingImages(AssetManager assets) { loadImages(lingSymbols, LING, assets); }
    public void setLingWidth(int width) { setWidth(lingSymbols, width); }
    public void bindLingSymbols(String packageName, Activity activity) { bindSymbols(lingSymbols, LING, packageName, activity); }

    public void setSingleSymbols(ImageView... views) { singleSymbols = views; }
    public void loadSingleImages(AssetManager assets) { loadImages(singleSymbols, SINGLE, assets); }
    public void setSingleWidth(int width) { setWidth(singleSymbols, width); }
    public void bindSingleSymbols(String packageName, Activity activity) { bindSymbols(singleSymbols, SINGLE, packageName, activity); }

    /**
     * A missing picture leaves its view empty.
     */
    private void loadImages(ImageView[] views, String[] codes, AssetManager assets) {
        for (int i = 0; i < views.length; i++) {
            try {
                InputStream is = assets.open("symbol/" + codes[i] + ".png");
                views[i].setImageBitmap(BitmapFactory.decodeStream(is));
                is.close();
            } catch (IOException ex) {
                Logger.log(ex.getMessage());
            }
        }
    }

    /**
     * Each symbol becomes a square of the given side.
     */
    private void setWidth(ImageView[] views, int width) {
        for (ImageView view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * Packages are named as in LanguageMenuAdapter; the symbol of this app itself gets no action,
     * nor does a code missing from the languages list.
     */
    private void bindSymbols(ImageView[] views, String[] codes, String packageName, final Activity activity) {
        GlobalClass app = (GlobalClass) activity.getApplicationContext();
        for (int i = 0; i < views.length; i++) {
            final String code = codes[i];
            LanguageInfo language = null;
            for (LanguageInfo info : app.getLanguages()) {
                if (info.getValue("code").equals(code)) {
                    language = info;
                    break;
                }
            }
            if (language == null) continue;
            final String uname = language.getValue("uname");
            final String appId = code.equals("ja") ? "kuma.LingoCards.Japanese" : "kuma.lingocards." + uname.toLowerCase();
            if (appId.equals(packageName)) continue;

            views[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalClass.multipleOrNot()) {
                        Message message = new Message();
                        message.what = 3;
                        Bundle data = new Bundle();
                        data.putString("selectLanguageCode", code);
                        data.putString("selectLanguagePath", uname);
                        message.setData(data);
                        handler.sendMessage(message);
                    } else if (AllFunction.isPackageExisted(appId, activity)) {
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appId);
                        intent.putExtra("Launch_Already", true);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                    }
                }
            });
        }
    }
}
