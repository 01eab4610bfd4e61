/*
 * Reads level data from the marken table in logoquiz.sqlite. The static helpers each open their
 * own connection, run one query for one level and close the connection before returning, so they
 * need no instance. An instance holds a separate connection, opened by the constructor and
 * released by close, plus public arrays of unlock flags, tile images and solved counts.
 */
package de.prilerex.fussballquiz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class LevelManager {

	private SQLiteDatabase db;
	
	public boolean[] mFree = { true, false, false, false, false, false, false, false, false, false, false, false, false };
	public int[] mImageIds = { R.drawable.button_kachel, R.drawable.startkachel_close, R.drawable.startkachel_close, R.drawable.startkachel_close, R.drawable.startkachel_close,
							  R.drawable.startkachel_close, R.drawable.startkachel_close, R.drawable.startkachel_close, R.drawable.startkachel_close, R.drawable.startkachel_close,
							  R.drawable.startkachel_close, R.drawable.button_kachel };
	public int[] mRichtigeLogos = new int[13];
	
	public LevelManager(Context context){
		// Opens the database by its absolute path under the app's data directory and creates it if
		// it is absent.
		this.db = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName() + "/databases/logoquiz.sqlite", null,
				SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.CREATE_IF_NECESSARY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		
	}
	
	/**
	 * Closes the database that the constructor opened.
	 */
	public void close(){
		db.close();
	}
	
	/**
	 * Maps each logo id of the level to {bildname, isGeloest, row number as text, score}, where
	 * the row number counts from 0 in query order. A level with no rows yields an empty map.
	 */
	public static HashMap<Integer, String[]> getBilder(int level, Context context){
		SQLiteDatabase db = context.openOrCreateDatabase("logoquiz.sqlite", SQLiteDatabase.OPEN_READWRITE, null);
		
		Cursor cursor = db.rawQuery("SELECT id, bildname, isGeloest, score FROM Marken WHERE level = " + level,
				null);
		
		int sort = 0;
		
		HashMap<Integer, String[]> bilder = new HashMap<Integer, String[]>();
		while (cursor.moveToNext()) {
			
			bilder.put(cursor.getInt(0), new String[] {cursor.getString(1), cursor.getString(2), "" + sort, cursor.getString(3)});
			
			sort++;
		}
		cursor.close();
		db.close();
		return bilder;
	}
	
	public static int[] getLevelInfos(int level, Context context){
		SQLiteDatabase db = context.openOrCreateDatabase("logoquiz.sqlite", SQLiteDatabase.OPEN_READWRITE, null);
		// Returns {sum of solved scores, solved count, total count} for the level. The subquery
		// counts all rows of the level regardless of isGeloest.
		Cursor cursor = db.rawQuery("SELECT SUM(score), COUNT(ID), (SELECT COUNT(id) FROM marken WHERE level = " + level + " ) FROM marken WHERE isGeloest = 1 AND level = " + level, null);
		cursor.moveToNext();
		int[] arr = {cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)};
		cursor.close();
		
		db.close();
		return arr;
	}
	

}
