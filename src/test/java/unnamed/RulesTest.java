/*
 * Checks three rules without any screens: ScoreTracker's level-up, PurchaseCheck's locked and
 * unlocked answers, and ItemListLoader's remarks filter with its English fallback. ScoreTracker is
 * static, so the level test sets its handler and clears it again at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Level n needs 10 * n points; the point that completes it sends what=2 and empties the bar. */
    @Test
    public void levelUpRule() {
        Handler handler = new Handler(Looper.getMainLooper());
        ScoreTracker.setHandler(handler);
        // restore(score 0, total 30, level 2): level 2 needs 20 points, so points 1 to 19 return
        // false and the 20th returns true. Afterwards the level is 3, the bar's maximum 30 and the
        // total 30 + 20 = 50.
        ScoreTracker.restore(0, 30, 2);
        for (int i = 1; i < 20; i++) assertFalse(ScoreTracker.addPoint());
        assertFalse(handler.hasMessages(2));
        assertTrue(ScoreTracker.addPoint());
        assertTrue(handler.hasMessages(2));
        assertEquals(0, ScoreTracker.getScore());
        assertEquals(3, ScoreTracker.getLevelNumber());
        assertEquals(30, ScoreTracker.getProgressMax());
        assertEquals(50, ScoreTracker.getTotalScore());
        ScoreTracker.setHandler(null);
    }

    /** Locked at or past the display count unless unlocked; the word list's overload answers true when locked. */
    @Test
    public void lockingRules() {
        // With the first flag false, position 2 below the count of 3 is open and position 3 is
        // locked; with it true, even position 7 is open.
        assertFalse(PurchaseCheck.isLocked(false, 1, 3, 2));
        assertTrue(PurchaseCheck.isLocked(false, 1, 3, 3));
        assertFalse(PurchaseCheck.isLocked(true, 1, 3, 7));
        assertTrue(PurchaseCheck.isLocked(false, false, 1, 3, 3, ""));
        assertFalse(PurchaseCheck.isLocked(false, true, 1, 3, 3, ""));
        // For these arguments isUnlocked gives the same answers as isLocked: true only at position
        // 3 with the flag false.
        assertTrue(PurchaseCheck.isUnlocked(false, 1, 3, 3));
        assertFalse(PurchaseCheck.isUnlocked(false, 1, 3, 2));
        assertFalse(PurchaseCheck.isUnlocked(true, 1, 3, 3));
    }

    /** The remarks filter: "1" keeps, "0" drops, others stay; a missing language field reads from "en". */
    @Test
    public void remarksFilterAndEnglishFallback() throws Exception {
        // Three records: "a" carries the dropped remark, "b" the kept one plus a ja value, and "c"
        // an empty remark that no filter entry names.
        String json = "[{\"key\":\"a\",\"remarks\":\"no voice\",\"en\":\"A\"},"
                + "{\"key\":\"b\",\"remarks\":\"no voice, soon no text2speech\",\"en\":\"B\",\"ja\":\"ビ\"},"
                + "{\"key\":\"c\",\"remarks\":\"\",\"en\":\"C\"}]";
        Map<String, String> filter = new HashMap<String, String>();
        filter.put("no voice, soon no text2speech", "1");
        filter.put("no voice", "0");
        ItemListLoader<AppRecord> loader = new ItemListLoader<AppRecord>();
        loader.setTemplate(new AppRecord(false));
        List<AppRecord> list = loader.load(new ByteArrayInputStream(json.getBytes("UTF-8")), "ja", filter);
        // Record a is dropped. b keeps its own ja text, and c has no ja field, so it reads "C"
        // from en.
        assertEquals(2, list.size());
        assertEquals("ビ", list.get(0).get("ja"));
        assertEquals("C", list.get(1).get("ja"));
        // A null filter keeps all three records.
        assertEquals(3, loader.load(new ByteArrayInputStream(json.getBytes("UTF-8")), "ja", null).size());
    }
}
