// Stand-in for the cloud file storage SDK: the files of a listed folder.
package com.google.firebase.storage;

import java.util.List;

/**
 * This stub holds only items; the real ListResult also has getPrefixes and getPageToken.
 */
public class ListResult {
    public final List<StorageReference> items;

    public ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
