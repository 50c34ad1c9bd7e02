/*
 * Receives a link's URL, title and image URL to add to a collection.
 */
package com.bramero.library_tbs.callback;

public interface CollectionCallback {
    void addLinkToCollection(String url, String title, String imgUrl);
}
