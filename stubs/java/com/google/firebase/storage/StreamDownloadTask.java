/*
 * Stand-in for Firebase Storage's StreamDownloadTask: opens the object's file as a stream, which
 * the success listener reads and closes.
 */
package com.google.firebase.storage;

import java.io.FileInputStream;
import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {
    private final StorageReference mReference;

    StreamDownloadTask(StorageReference reference) {
        mReference = reference;
    }

    @Override
    TaskSnapshot run() throws Exception {
        return new TaskSnapshot(new FileInputStream(mReference.existingFile()));
    }

    public static class TaskSnapshot {
        private final InputStream mStream;

        TaskSnapshot(InputStream stream) {
            mStream = stream;
        }

        public InputStream getStream() {
            return mStream;
        }
    }
}
