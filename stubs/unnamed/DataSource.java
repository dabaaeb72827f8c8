// Stand-in for the sign-in service's database: records in memory, one reference per key.
// It holds no subscription; only a test's own setValue puts a record.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class DataSource {
	private final Map<String, DataReference> references = new HashMap<String, DataReference>();

	public synchronized DataReference getReference(String key) {
		DataReference reference = references.get(key);
		if (reference == null) {
			reference = new DataReference();
			references.put(key, reference);
		}
		return reference;
	}
}
