/*
 * Stand-in for Firebase Storage's StorageMetadata: only the object's update time.
 */
package com.google.firebase.storage;

public class StorageMetadata {
    private final long mUpdatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        mUpdatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return mUpdatedTimeMillis;
    }
}
