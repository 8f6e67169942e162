/*
 * Callbacks to run a search on text, add a query as an item, or clear the search.
 */
package com.selvoto.pharmacyapp.interfaces;

public interface SearchListener {
    void doSearch(CharSequence s);

    void addItem(String query);

    void clearSearch();
}
