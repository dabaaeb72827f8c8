package unnamed;

/**
 * Text sizes for the word grid cells. width is the screen width in dp; a character is taken as
 * 0.6 of the text size wide, or a full size for Chinese, Japanese and Korean.
 */
public class TextStyles {

    /** Alphabet cell (five a row): the subtitle is the logographic form; the size fits text. */
    public static TextSpec alphabetStyle(String logographic, String text, int width) {
        return new TextSpec(normalize(logographic), fit(text, width / 5f, 0.6f, width / 10f));
    }

    /** Vocabulary cell (three a row): the normalized word and a size fitting it. */
    public static TextSpec vocabularyStyle(String languageCode, String text, int width) {
        String word = normalize(text);
        float charWidth = languageCode.startsWith("zh") || languageCode.startsWith("ja")
                || languageCode.startsWith("ko") ? 1f : 0.6f;
        return new TextSpec(word, fit(word, width / 3f, charWidth, width / 12f));
    }

    /** Trims and folds runs of white space into one space. */
    public static String normalize(String s) {
        return s.trim().replaceAll("\\s+", " ");
    }

    // The largest size up to max at which text fills 80% of the cell, but no less than max / 3
    // (longer text wraps).
    private static float fit(String text, float cell, float charWidth, float max) {
        float size = cell * 0.8f / (charWidth * Math.max(1, text.length()));
        return Math.max(max / 3, Math.min(max, size));
    }
}
