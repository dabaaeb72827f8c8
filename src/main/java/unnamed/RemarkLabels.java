/*
 * Turns a record's remarks into a label and a colour flag. Empty or "free" remarks give the user
 * level, and "helper" gives a fixed text. "no voice" gives "No Voice" or the level, depending on
 * englishLabel. Any other remark gives an empty label with the flag set to true.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import kuma.lingocards.spanishmexican.R;

public class RemarkLabels {

	public static Pair<String, Boolean> formatRemark(Context context, AppRecord record, boolean englishLabel) {

		String label = "";

		Boolean isToBeColored = false;

		String remarksText = record.getValue("remarks");

		// "coming soon" is tested before "no voice", so a remark containing both gets the
		// coming-soon label.
		if ( remarksText.equals("") || remarksText.equals("free")) {

			label = context.getString(R.string.NSLS_USER_LEVEL) + " " + (int) record.getLevel();
		} else if (remarksText.contains("coming soon")) {

			label = context.getString(R.string.NSLS_COMING_SOON1);
		} else if(remarksText.contains("no voice")) {

			if (englishLabel) {
				label = "No Voice";
			} else {
				label = context.getString(R.string.NSLS_USER_LEVEL) + " " + (int) record.getLevel();
			}
		} else if (remarksText.equals("helper")) {

			label = "Work with us :)";
		}
		else {

			isToBeColored = true;
		}

		return new Pair<String, Boolean>(label, isToBeColored);
	}
}
