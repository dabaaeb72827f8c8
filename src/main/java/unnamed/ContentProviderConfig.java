package unnamed;

import android.content.ContentResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides values used for remote content provider.
 * Implements a very basic, in memory content cache.
 */
public class ContentProviderConfig {
	/**
	 * Static and set only by the first constructor call; instances built later keep the first
	 * resolver, whatever they pass in.
	 */
	public static ContentResolver resolver = null;

	// define the place where data lives

	public final String fundamentalsUri = "content://kuma.lingocards.spanishmexican.provider/FUNDAMENTALS";
	public final String audiosUri = "content://kuma.lingocards.spanishmexican.provider/AUDIOS";
	public final String whereClause = "Where _APPNAME = 'kuma.lingocards.spanishmexican'";

	public int counter = 0;

	// a very basic, in memory cache

	public Map<String, Object> cache;

	public ContentProviderConfig(ContentResolver cr) {
		if (ContentProviderConfig.resolver == null)
			ContentProviderConfig.resolver = cr;

		// Each instance gets its own empty cache, so cached values are not shared between
		// instances.
		cache = new HashMap<String, Object>();
	}

}
