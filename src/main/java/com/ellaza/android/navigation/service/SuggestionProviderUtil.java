/*
 * Stores, reads and removes keyword suggestions through a content provider, keeping each group
 * apart by an integer mark type. getAlls lists the keywords for a type, optionally narrowed by a
 * substring. insertSuggestion either adds 1 to the num counter of an existing row with the same
 * mark and keyword or inserts a new row with count 1. deleteSuggestion removes rows by the same
 * mark and keyword filter.
 */
package com.ellaza.android.navigation.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class SuggestionProviderUtil {
	//获取查询结果
	public static ArrayList<String> getAlls(Context context,String keyword,int type){	
		ArrayList<String> arrs=new ArrayList<String>();
		// The int type is concatenated directly and the keyword goes in as a bound argument:
		// keyword "park", type 1 gives "mark = 1 AND keyword like ?" with "%park%". A null keyword
		// returns every row of that type.
		String selection="mark = "+type;
		String[] selectionArgs=null;
		if(keyword!=null) {
			selection+=" AND keyword like ?";
			selectionArgs=new String[]{"%"+keyword+"%"};
		}
			Cursor cursor=null;
			try {
				cursor=context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,	SuggestionProviderConfigs.Suggestion.project,
						selection, selectionArgs, null);
				if (cursor!=null && cursor.getCount()>0) {
					int len=0;
					// The cursor is walked from last to first, so the list comes out in the
					// reverse of the provider's order. Rows whose keyword column is null are
					// skipped.
					cursor.moveToLast();
					do{
						String keywordTemp = cursor.getString(2);
						if (keywordTemp != null) {
							arrs.add(keywordTemp);
							len++;
						}
					}while (cursor.moveToPrevious());
				}
			} catch(Exception localSQLiteException) {
				localSQLiteException.printStackTrace();
			}finally{
				if(cursor!=null) cursor.close();
			}
		return arrs;
	}
	
	public static void insertSuggestion(Context context,String keyword,int type,String Location){
		String selection="mark = "+type;
		String[] selectionArgs=null;
		if(keyword!=null) {
			// This is an exact match, unlike the substring match in getAlls.
			selection+=" AND keyword = ?";
			selectionArgs=new String[]{keyword};
		}
		Cursor cursor=null;
		try {
			cursor=context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,	SuggestionProviderConfigs.Suggestion.project,
				selection, selectionArgs, null);
			if(cursor!=null && cursor.getCount()>0){
				// Only the first matching row is bumped, addressed by appending its id to the URI;
				// num 3 becomes 4.
				if(cursor.moveToFirst()){
					int id=cursor.getInt(0);
					int num=cursor.getInt(3);
					ContentValues values=new ContentValues();
					values.put("num",num+1);
					context.getContentResolver().update(Uri.withAppendedPath(SuggestionProviderConfigs.Suggestion.CONTENT_URI, id+""),
							values, null, null);
				}
			}else{
				// Only a new row stores Location; the update path above ignores it.
				ContentValues values=new ContentValues();
				values.put("mark", type);
				values.put("keyword", keyword);
				values.put("num",1);
				values.put("location", Location);
				context.getContentResolver().insert(SuggestionProviderConfigs.Suggestion.CONTENT_URI, values);
			}
		}catch(Exception localSQLiteException){
			localSQLiteException.printStackTrace();
		}finally{
			if(cursor!=null) cursor.close();
		}
	}
	
	public static void deleteSuggestion(Context context,String keyword,int type,String Location){
		String selection="mark = "+type;
		String[] selectionArgs=null;
		if(keyword!=null) {
			selection+=" AND keyword = ?";
			selectionArgs=new String[]{keyword};
		}
		// This call has no try block, so provider errors reach the caller. A null keyword deletes
		// every row of the type.
		context.getContentResolver().delete(SuggestionProviderConfigs.Suggestion.CONTENT_URI, selection, selectionArgs);
	}
}
