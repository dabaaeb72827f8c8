/*
 * Maps a content mode to its word-list file name.
 */
package unnamed;

public class FileNameHelper {
    private static final String[] MODES = {"game", "travel", "basic", "alphabet"};

    /** The word-list file of a mode (1 to 4), e.g. "es-MX_game.json" for mode 1. */
    public static String listFileName(int mode, String appLanguageCode) {
        // A mode outside 1 to 4 throws ArrayIndexOutOfBoundsException.
        return appLanguageCode + "_" + MODES[mode - 1] + ".json";
    }
}
