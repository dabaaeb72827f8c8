package unnamed;

/** An entry of a mode's word list (key, level, remarks, names per language code). */
public class AppRecord extends FieldRecord {
    /** No caller reads the helper flag back, so it is not kept. */
    public AppRecord(boolean helper) {
    }
}
