/*
 * Stand-in for Firebase Storage's FileDownloadTask: copies the object's file to a local file in
 * chunks, reporting progress after each chunk. A cancelled or failed copy leaves no file behind.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private static final int CHUNK_SIZE = 8 * 1024;

    private final StorageReference mReference;
    private final File mDestination;
    private final long mTotalByteCount;
    private volatile long mBytesTransferred;

    FileDownloadTask(StorageReference reference, File destination) {
        mReference = reference;
        mDestination = destination;
        long total;
        try {
            total = reference.existingFile().length();
        } catch (Exception e) {
            total = 0;
        }
        mTotalByteCount = total;
    }

    @Override
    TaskSnapshot run() throws Exception {
        File source = mReference.existingFile();
        boolean complete = false;
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(mDestination)) {
            byte[] buffer = new byte[CHUNK_SIZE];
            int n;
            while (!isCanceled() && (n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                mBytesTransferred += n;
                progress(getSnapshot());
            }
            complete = !isCanceled();
        } finally {
            if (!complete) mDestination.delete();
        }
        return getSnapshot();
    }

    public TaskSnapshot getSnapshot() {
        return new TaskSnapshot(mBytesTransferred, mTotalByteCount);
    }

    /**
     * This stub's snapshot holds only the two byte counts, unlike Firebase's, which also gives
     * getStorage, getTask and getError.
     */
    public static class TaskSnapshot {
        private final long mBytes;
        private final long mTotal;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            mBytes = bytesTransferred;
            mTotal = totalByteCount;
        }

        public long getBytesTransferred() {
            return mBytes;
        }

        public long getTotalByteCount() {
            return mTotal;
        }
    }
}
