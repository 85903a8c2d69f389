/*
 * Backs recent-query search suggestions, keeping the history near ten entries plus a permanent
 * "清除搜索记录" row. An empty-input query records the current row count in totalRecord and sets
 * bFirstSearch to whether the history is empty. insert uses that count to trim the oldest entries
 * beyond ten before storing. On the first insert into an empty history it first stores the
 * placeholder row, so the clear option appears among the suggestions.
 */
package com.vallavex.hangjia.activity.search;

import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.util.Log;

/**
 * 为了自动完成的Suggests提示用的。
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
   /**
    * Both search activities build SearchRecentSuggestions with this authority and mode, so they
    * must match.
    */
   public final static String AUTHORITY = "SearchSuggestionProvider";
   public final static int MODE = DATABASE_MODE_QUERIES;

   /**
    * True until the placeholder row is written or an empty-input query finds existing rows.
    */
   private boolean bFirstSearch = true;
   private final int MAXCOUNT = 10;
   private int totalRecord;

   public SearchSuggestionProvider() {
     setupSuggestions(AUTHORITY, MODE);
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
     if (!bFirstSearch) {
     // 入库之前判断一下记录是否超过10条，如果超过，先删除多出的最早记录
    	 if (totalRecord > MAXCOUNT) {
             // totalRecord comes from the last empty-input query and the inserts since. For
             // example, 13 rows delete the 3 oldest, keeping the very oldest row.
             truncateHistory(uri, totalRecord - MAXCOUNT);
             totalRecord = MAXCOUNT;
         }
        // Counts the row about to be stored so the next insert can tell when the limit is passed.
        totalRecord++;
        return super.insert(uri, values);
     } else {
       bFirstSearch = false;
       // 第一搜索的时候，先插入虚拟项，保证清除功能始终存在
       ContentValues val = new ContentValues();
       // Fills the four one-line projection columns by index, putting the placeholder text in both
       // text columns.
       val.put(SearchRecentSuggestions.QUERIES_PROJECTION_1LINE[0], 2);
       val.put(SearchRecentSuggestions.QUERIES_PROJECTION_1LINE[1], System.currentTimeMillis());
       val.put(SearchRecentSuggestions.QUERIES_PROJECTION_1LINE[2], "清除搜索记录");
       val.put(SearchRecentSuggestions.QUERIES_PROJECTION_1LINE[3], "清除搜索记录");
       super.insert(uri, val);
       
       // The user's own query is stored right after the placeholder with its date set here.
       values.put("date", System.currentTimeMillis());
       return super.insert(uri, values);
     }
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection,
         String[] selectionArgs, String sortOrder) {
	   
     Cursor cursor = null;
     try {
       cursor = super.query(uri, projection, selection, selectionArgs,
             sortOrder);
       //输入为空时，记录历史条数，并判断是否需要插入清除搜索记录项。
       if(selectionArgs[0].equals("")){
           if (cursor.getCount() != 0) {
               totalRecord = cursor.getCount();
               bFirstSearch = false;
           } else {
        	   bFirstSearch = true;
           }
       }
     } catch (RuntimeException e) {
       Log.e(SearchSuggestionProvider.class.getName(), e.getMessage(),e);
     }
     return cursor;
   }

   /**
    * 删除最早的suggestion记录（保留最早的第一条）。
    * @param uri
    * @param deleteCount
    */
   protected void truncateHistory(Uri uri, int deleteCount) {
     // A negative count is rejected, and zero deletes nothing.
     if (deleteCount < 0) {
         throw new IllegalArgumentException();
     }
     if (deleteCount > 0) {
         try {
            String SUGGEST_COLUMN_ID = "_id";
            String DATABASE_TABLE_SUGGESTIONS = "suggestions";
             // Deletes deleteCount rows in ascending date order after skipping the oldest, which
             // is normally the placeholder stored ahead of the first query.
             String sql = SUGGEST_COLUMN_ID + " IN " + "(SELECT "
                     + SUGGEST_COLUMN_ID + " FROM "
                     + DATABASE_TABLE_SUGGESTIONS + " ORDER BY "
                     + "date"
                     + " ASC LIMIT " + String.valueOf(deleteCount)
                     + " OFFSET 1)";
             super.delete(uri, sql, null);
         } catch (RuntimeException e) {
             Log.e(SearchSuggestionProvider.class.getName(), e.getMessage(),e);
         }
     }
   }
}
