// Stand-in for a reference into the sign-in service's database: one record and its listeners.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataReference {
	private final List<DataListener> listeners = new ArrayList<DataListener>();
	private Map<String, Object> record;

	/** Adds the listener and tells it the current record, if there is one. */
	public void addListener(DataListener listener) {
		listeners.add(listener);
		if (record != null) listener.onDataChange(record);
	}

	public void removeListener(DataListener listener) {
		listeners.remove(listener);
	}

	/** Stores the record and tells the listeners. */
	public void setValue(Map<String, Object> record_) {
		record = record_;
		for (DataListener listener : new ArrayList<DataListener>(listeners))
			listener.onDataChange(record);
	}
}
