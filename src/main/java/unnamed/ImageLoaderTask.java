/*
 * Intended to run on a worker thread. It reads one mode's list through ItemListLoader, with the
 * AppRecord template and the given language and remarks filter, and hands the result to
 * GlobalClass.setConcurrentMap for that mode.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;

/**
 * Loads one mode's word list off the main thread, as MainAfterActivity.loadSetMainImage does, and
 * stores it in the global state. A source without that list falls back to the "main" source; if
 * neither has it, nothing is stored.
 */
public class ImageLoaderTask implements Runnable {
    private final AssetManager assetManager;
    private final String sourcePath, language;
    private final boolean helper;
    private final GlobalClass globalClass;
    private final int mode;
    private final Map<String, String> filter;

    public ImageLoaderTask(AssetManager assetManager, String sourcePath, String language, boolean helper,
                           GlobalClass globalClass, int mode, Map<String, String> filter) {
        this.assetManager = assetManager;
        this.sourcePath = sourcePath;
        this.language = language;
        this.helper = helper;
        this.globalClass = globalClass;
        this.mode = mode;
        this.filter = filter;
    }

    @Override
    public void run() {
        ItemListLoader<AppRecord> loader = new ItemListLoader<AppRecord>();
        loader.setTemplate(new AppRecord(helper));
        String fileName = FileNameHelper.listFileName(mode, GlobalClass.appLanguageCode);
        List<AppRecord> list;
        try {
            list = loader.load(assetManager.open(assetPath(sourcePath + "/" + fileName)), language, filter);
        } catch (IOException e) {
            try {
                list = loader.load(assetManager.open(assetPath("main/" + fileName)), language, filter);
            } catch (IOException e1) {
                // Returning without storing leaves any list already held for this mode in place.
                return;
            }
        }
        globalClass.setConcurrentMap(mode, list);
    }

    private static String assetPath(String path) {
        // Assets are filed under the hash AllFunction.md5 gives for the logical path, inside a
        // folder named by the hash's first character.
        String hash = AllFunction.md5(path);
        return hash.substring(0, 1) + "/" + hash;
    }
}
