/*
 * Builds a list of records from a JSON array in assets, used for the language, localization and
 * word lists. setTemplate must be called before load, since every record is created through
 * template.newEmpty.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON array of flat objects into new records made like the template, in file order.
 */
public class ItemListLoader<T extends FieldRecord> {
    private T template;

    public void setTemplate(T template) {
        this.template = template;
    }

    /**
     * A record lacking the field named by language gets it from "en". The filter maps a "remarks"
     * value to "1" keep or "0" drop; values not in it, or a null filter, keep the record.
     */
    @SuppressWarnings("unchecked")
    public List<T> load(InputStream in, String language, Map<String, String> filter) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // The whole stream is buffered before parsing; the finally block closes it even when
        // reading fails.
        try {
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        List<T> list = new ArrayList<T>();
        try {
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                T record = (T) template.newEmpty();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Android's getString also turns numbers and booleans into their text, so
                    // every field is stored as a string.
                    record.put(key, object.getString(key));
                }
                // E.g. with language "es", a record without "es" copies its "en" value; if "en" is
                // missing too, "es" becomes "".
                if (language != null && record.getValue(language).equals(""))
                    record.put(language, record.getValue("en"));
                if (filter != null && "0".equals(filter.get(record.getValue("remarks"))))
                    continue;
                list.add(record);
            }
        } catch (JSONException e) {
            // Rethrown as IOException so callers handle a single exception type for missing and
            // malformed files.
            throw new IOException(e);
        }
        return list;
    }
}
