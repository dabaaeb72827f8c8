// Stand-in for the sign-in service's database entry point: gives the one in-memory DataSource.
package unnamed;

public class DataSourceProvider {
	private static final DataSource instance = new DataSource();

	public static DataSource getInstance() {
		return instance;
	}
}
