/*
 * Supplies recent search-query suggestions, set up in the constructor with its class name as
 * authority and query-recording mode.
 */
package com.ralnetra.haoyun.content;

import android.content.SearchRecentSuggestionsProvider;

public class BabynameSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = BabynameSearchSuggestionsProvider.class.getName();
    public final static int MODE = DATABASE_MODE_QUERIES;

    public BabynameSearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
