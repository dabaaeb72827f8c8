/*
 * Exposes the app's SQLite tables FUNDAMENTALS and AUDIOS to other components through content
 * URIs. onCreate fetches the DatabaseHelper. query, insert, update and getType each map the URI to
 * a table through URI_MATCHER, and throw IllegalArgumentException for a URI they do not know.
 */
package kuma.LingoCards.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import kuma.LingoCards.Global.GlobalClass;

import unnamed.DatabaseHelper;

public class ContentProviderAccess extends ContentProvider {   
	/**
	 * Under this authority the path FUNDAMENTALS maps to 1 and AUDIOS to 2. Any other URI matches
	 * NO_MATCH and reaches the default branches below.
	 */
	public static final UriMatcher URI_MATCHER; //indicates the database uri match
    static {	
    	URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    	URI_MATCHER.addURI("kuma.lingocards.spanishmexican.provider", "FUNDAMENTALS", 1);
    	URI_MATCHER.addURI("kuma.lingocards.spanishmexican.provider", "AUDIOS", 2);
    }
    
    public DatabaseHelper dbHelper = null;
    public GlobalClass globalClass;

	@Override
	public boolean onCreate() {
		dbHelper = DatabaseHelper.getInstance(getContext());
		// The cast requires the app's Application class to be GlobalClass.
		globalClass = (GlobalClass) getContext().getApplicationContext();
		return true;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase sqLiteDatabase;
		Cursor cursor;
		// Projection, selection, arguments and sortOrder are ignored. Each match returns every
		// row, highest _ID first, with the cursor already on the first row; on an empty table
		// moveToFirst simply returns false.
		switch(URI_MATCHER.match(uri)){
	    	case 1://To return the array data of cards
	    		sqLiteDatabase = dbHelper.getWritableDatabase();
	    		String SQL_STRING = "SELECT * FROM FUNDAMENTALS ORDER BY _ID DESC";
	    		cursor = sqLiteDatabase.rawQuery(SQL_STRING, null);
	    		cursor.moveToFirst();
	    		return cursor;
	    	case 2://audio
	    		sqLiteDatabase = dbHelper.getWritableDatabase();
	    		String SQL_STRING2 = "SELECT * FROM AUDIOS ORDER BY _ID DESC";
	    		cursor = sqLiteDatabase.rawQuery(SQL_STRING2, null);
	    		cursor.moveToFirst();
	    		return cursor;
	    	default:
	    		throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case 1://cards
				return "vnd.android.cursor.item/vnd.kuma.lingocards.spanishmexican.provider.FUNDAMENTALS";
			case 2://audio
				return "vnd.android.cursor.item/vnd.kuma.lingocards.spanishmexican.provider.AUDIOS";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (URI_MATCHER.match(uri)) {
	    	case 1:
	    		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
	    		// Only FUNDAMENTALS accepts inserts. insertOrThrow raises SQLException when the
	    		// row cannot be written, rather than returning -1.
	    		sqLiteDatabase.insertOrThrow("FUNDAMENTALS", null, values);
	    		return null;
	    	default:
	    		throw new IllegalArgumentException("(Insert) Unknown URI " + uri);
		}
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        SQLiteDatabase	sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
	        case 1://uri match 1
	        	int updateCount = sqLiteDatabase.update("FUNDAMENTALS", values, selection,selectionArgs);//"FUNDAMENTALS" is table name
	        	// Observers of this URI are notified even when no row matched. The value returned
	        	// is the number of rows updated.
	        	getContext().getContentResolver().notifyChange(uri, null);
	            return updateCount;
	        default:
	            throw new IllegalArgumentException();
        }        
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
