/*
 * Answers every lock question with the single rule in the four-argument isLocked; the other
 * overloads and the aliases only choose which flags count as unlocked, so a change to isUnlocked
 * or to that rule reaches every caller.
 */
package unnamed;

import kuma.LingoCards.Global.GlobalClass;

/**
 * The purchase gate. Content is unlocked by the full version, a subscription through sign-in, or
 * helper mode. Otherwise an item at or past the display count is locked, in every content mode:
 * the count the callers pass already holds the mode's rule (level, or a temporary unlock's
 * share), and the callers pick the dialog by mode themselves.
 */
public class PurchaseCheck {

    /**
     * Tests the same flags as GlobalClass.getAdNotShow.
     */
    public static boolean isUnlocked(GlobalClass gc) {
        return gc.getFullVersion() || gc.getSignIn() || gc.getHelper();
    }

    public static boolean canPlayAll(GlobalClass gc) {
        return isUnlocked(gc);
    }

    public static boolean hasFullAccess(GlobalClass gc) {
        return isUnlocked(gc);
    }

    public static boolean hasFullVersion(GlobalClass gc) {
        return isUnlocked(gc);
    }

    public static boolean isFullVersion(GlobalClass gc) {
        return isUnlocked(gc);
    }

    /** The state isLocked(state, ...) takes: true when unlocked. */
    public static boolean getState(GlobalClass gc) {
        return isUnlocked(gc);
    }

    /** A card of the word list (LanguageActivity). */
    public static boolean isLocked(boolean unlocked, int modeContent, int displayCount, int index) {
        // E.g. a display count of 10 (a list of 20 with defaultMode 2) leaves indexes 0 to 9 open
        // and locks 10 onward; when unlocked, nothing is locked.
        return !unlocked && index >= displayCount;
    }

    /** A word set on the main screen; an old customer counts as unlocked. */
    public static boolean isLocked(boolean fullVersion, boolean ancientCustomer, int modeContent,
                                   int displayMode, int position, String remarks) {
        // displayMode serves as the display count here, and either flag counts as unlocked.
        return isLocked(fullVersion || ancientCustomer, modeContent, displayMode, position);
    }

    /**
     * WordListAdapter's question, answered the way it uses it (BitmapLoader's isBlackBrown): true
     * for a locked card, whose picture is greyed and whose label does not cycle.
     */
    public static boolean isUnlocked(boolean fullVersion, int modeContent, int display, int position) {
        // E.g. fullVersion false, display 10 and position 12 gives true, so that card is drawn
        // locked.
        return isLocked(fullVersion, modeContent, display, position);
    }
}
