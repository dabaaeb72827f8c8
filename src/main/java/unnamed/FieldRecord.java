/*
 * Base of every JSON-backed record: getValue, getField and get are the same lookup, and newEmpty
 * lets ItemListLoader stamp out records of a template's subclass.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A record read from JSON: a set of string fields. A missing field reads as "".
 */
public class FieldRecord implements Serializable, Cloneable {
    private HashMap<String, String> fields = new HashMap<String, String>();

    public String getValue(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public String getField(String name) {
        return getValue(name);
    }

    public String get(String name) {
        return getValue(name);
    }

    public void put(String name, String value) {
        fields.put(name, value);
    }

    /** The "level" field as a float; "" reads as 0. */
    public float getLevel() {
        String level = getValue("level");
        // E.g. "2.5" gives 2.5; text that is not a number throws NumberFormatException.
        return level.equals("") ? 0 : Float.parseFloat(level);
    }

    /** A new record of the same class with no fields, made for the loader. */
    public FieldRecord newEmpty() {
        try {
            // clone keeps the runtime class, so an AppRecord template yields AppRecords; it is
            // shallow, so the fields map is replaced to keep the template's map from being shared.
            FieldRecord record = (FieldRecord) clone();
            record.fields = new HashMap<String, String>();
            return record;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
