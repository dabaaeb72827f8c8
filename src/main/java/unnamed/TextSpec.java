package unnamed;

/** A text and the size (sp) to show it at. */
public class TextSpec {
    private final String text;
    private final float size;

    public TextSpec(String text, float size) {
        this.text = text;
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }
}
