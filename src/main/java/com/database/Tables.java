/*
 * Holds the table and column names of the words table, used by the helpers, by Word and by
 * DatabaseAccess queries.
 */
package com.database;

public class Tables {

    public interface Words{
        String TABLE_NAME = "words";
        String _ID = "id";
        String WORD = "word";
        String HITS = "hits";
        String IS_UPLOADED = "isUploaded";
        String DISCTIONARY_TYPE = "disctionaryType";

    }
}
