package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a store rating every LAUNCHES_UNTIL_PROMPT launches until the user rates or declines.
 * State lives in the preference file "<package>.appirater": launch_count, rated, declined.
 */
public class RatingHelper {

    public static final int LAUNCHES_UNTIL_PROMPT = 10;

    /**
     * The rating page given to appLaunched; rateNow falls back to this app's store page.
     */
    public static String link;

    public static void appLaunched(final Context context, String appName, String link, boolean eligible) {
        RatingHelper.link = link;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        int launches = prefs.getInt("launch_count", 0) + 1;
        editor.putInt("launch_count", launches).commit();
        if (!eligible || launches % LAUNCHES_UNTIL_PROMPT != 0
                || prefs.getBoolean("rated", false) || prefs.getBoolean("declined", false)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", would you take a moment to rate it?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateNow(context, editor);
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("declined", true).commit();
                    }
                })
                .show();
    }

    public static void rateNow(Context context, SharedPreferences.Editor editor) {
        String target = (link != null) ? link : "market://details?id=" + context.getPackageName();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        editor.putBoolean("rated", true).commit();
    }
}
