/*
 * Exercises the app's content provider through the application's ContentResolver. Rows inserted
 * into the FUNDAMENTALS table come back newest first, and an update renames a row and notifies
 * observers, while AUDIOS only answers queries and rejects writes. Both tests share two helpers:
 * app builds a row holding only an _APPNAME value, and firstApp reads that column. Counts are
 * taken relative to what the table already holds, so the checks do not depend on rows already
 * present.
 */
package kuma.LingoCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's content provider, reached through a ContentResolver as the manifest registers it
 * (nothing registers it by hand here). */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Every URI below is this authority plus a table name, and the refusal test appends an
     * unregistered name to it.
     */
    private static final String AUTHORITY = "content://kuma.lingocards.spanishmexican.provider/";
    private static final Uri FUNDAMENTALS = Uri.parse(AUTHORITY + "FUNDAMENTALS");
    private static final Uri AUDIOS = Uri.parse(AUTHORITY + "AUDIOS");

    private static ContentValues app(String name) {
        ContentValues values = new ContentValues();
        values.put("_APPNAME", name);
        return values;
    }

    /**
     * Reads _APPNAME at whatever row the cursor stands on. getColumnIndexOrThrow throws
     * IllegalArgumentException if the provider's columns lack it, so a renamed column fails
     * loudly.
     */
    private static String firstApp(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("_APPNAME"));
    }

    @Test
    public void fundamentalsAreStoredQueriedNewestFirstAndUpdated() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        int before;
        // The count taken before inserting keeps the later check independent of existing rows, and
        // the cursor stays open across both inserts.
        try (Cursor cursor = resolver.query(FUNDAMENTALS, null, null, null, null)) {
            before = cursor.getCount();
            resolver.insert(FUNDAMENTALS, app("first"));
            resolver.insert(FUNDAMENTALS, app("second"));
            assertTrue(cursor.requery());   // the inserts leave the shared database open
        }
        try (Cursor cursor = resolver.query(FUNDAMENTALS, null, null, null, null)) {
            // Newest first: the row inserted last, "second", is the one read here.
            assertEquals(before + 2, cursor.getCount());
            assertEquals("second", firstApp(cursor));
        }

        // A one-element array lets the anonymous observer set a flag that the test method can
        // read, since a plain local could not be assigned from the inner class.
        boolean[] changed = {false};
        // Passing false means only notifications for exactly the FUNDAMENTALS URI count, not those
        // for child URIs.
        resolver.registerContentObserver(FUNDAMENTALS, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // The selection matches only the row named "first", so exactly one row changes. The
        // provider must notify FUNDAMENTALS for the flag to flip.
        assertEquals(1, resolver.update(FUNDAMENTALS, app("renamed"), "_APPNAME = ?", new String[] {"first"}));
        assertTrue(changed[0]);
        // The renamed row is expected on the first row, ahead of "second", so the provider's order
        // takes the update into account and not only the insertion order.
        try (Cursor cursor = resolver.query(FUNDAMENTALS, null, null, null, null)) {
            cursor.moveToNext();
            assertEquals("renamed", firstApp(cursor));
        }
    }

    @Test
    public void audiosAreReadOnlyAndUnknownUrisRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // AUDIOS starts empty, and since inserts are refused it stays that way.
        try (Cursor cursor = resolver.query(AUDIOS, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        // Both tables return cursor MIME types, but different ones, so a caller can tell the
        // tables apart by type.
        assertTrue(resolver.getType(FUNDAMENTALS).startsWith("vnd.android.cursor."));
        assertTrue(resolver.getType(AUDIOS).startsWith("vnd.android.cursor."));
        assertNotEquals(resolver.getType(FUNDAMENTALS), resolver.getType(AUDIOS));
        // Writing to AUDIOS must raise IllegalArgumentException; reaching fail means the provider
        // accepted the write.
        try {
            resolver.insert(AUDIOS, app("audio"));
            fail("insert into AUDIOS accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // CARDS is not a table the provider matches, so query must throw rather than return a
            // cursor.
            resolver.query(Uri.parse(AUTHORITY + "CARDS"), null, null, null, null);
            fail("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
