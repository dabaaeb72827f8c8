/*
 * Opens flashcards.db through a single process-wide SQLiteOpenHelper and creates its two tables on
 * first use.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database behind ContentProviderAccess: tables FUNDAMENTALS and AUDIOS, each row naming
 * the app it belongs to in _APPNAME (ContentProviderConfig's where-clause).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "flashcards.db";
	/**
	 * Raising this number runs onUpgrade on existing installs.
	 */
	public static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance = null;

	/**
	 * synchronized so that two threads cannot create two helpers; the application context keeps
	 * the helper from holding on to an activity.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE FUNDAMENTALS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, _APPNAME TEXT)");
		db.execSQL("CREATE TABLE AUDIOS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, _APPNAME TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored row and rebuilds empty tables.
		db.execSQL("DROP TABLE IF EXISTS FUNDAMENTALS");
		db.execSQL("DROP TABLE IF EXISTS AUDIOS");
		onCreate(db);
	}
}
