/*
 * Keeps saved progress in an SQLite table, scores, with one row per game type keyed by its example
 * number, holding the level reached and a score. getValue and getLevel both go through read, which
 * fetches one column of that row and returns a caller-given default when no row exists. add
 * inserts a row and remove deletes one.
 */
package free.mem.rivex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saved progress, one entry per game type (example): the level it reached and its score.
 */
public class ScoreModel extends SQLiteOpenHelper {

	public ScoreModel(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, "scores.db", factory, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE scores (example INTEGER PRIMARY KEY, level INTEGER, score INTEGER)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Deleting an example with no row affects nothing.
	 */
	public void remove(int example) {
		getWritableDatabase().delete("scores", "example = ?", new String[]{"" + example});
	}

	/**
	 * Because example is the primary key, inserting a second row for the same example is rejected
	 * and insert returns -1, so the old row must be removed before a new one replaces it.
	 */
	public void add(int example, int level, int score) {
		ContentValues values = new ContentValues();
		values.put("example", example);
		values.put("level", level);
		values.put("score", score);
		getWritableDatabase().insert("scores", null, values);
	}

	/** The saved score, 0 when none is saved. */
	public int getValue(int example) {
		return read("score", example, 0);
	}

	/** The saved level, 1 when none is saved. */
	public int getLevel(int example) {
		return read("level", example, 1);
	}

	/**
	 * moveToFirst is false when no row matches, so, for example, getLevel(3) with nothing saved
	 * returns 1. The finally block closes the cursor on both paths.
	 */
	private int read(String column, int example, int none) {
		Cursor cursor = getReadableDatabase().query("scores", new String[]{column}, "example = ?",
				new String[]{"" + example}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : none;
		} finally {
			cursor.close();
		}
	}
}
