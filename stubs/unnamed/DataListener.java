// Stand-in for the sign-in service's database listener; "subscribed" = Boolean.TRUE in a record
// means an active subscription.
package unnamed;

import java.util.Map;

public interface DataListener {
	void onDataChange(Map<String, Object> record);
}
