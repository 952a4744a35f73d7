/*
 * Stand-in for Firebase Storage's StorageReference: one object of the local bucket folder
 * (see FirebaseStorage). Reads run on a worker thread; listeners run on the main thread.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class StorageReference {
    private final String mBucket;
    private final String mPath;
    private final String mRoot;

    StorageReference(String bucket, String path, String root) {
        mBucket = bucket;
        mPath = path;
        mRoot = root;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * The local file of this object; FileNotFoundException when there is none.
     */
    File existingFile() throws FileNotFoundException {
        File file = mRoot == null ? null : new File(mRoot, mPath);
        if (file == null || !file.isFile()) {
            // A missing object ends in this FileNotFoundException here, whereas Firebase fails it
            // with a StorageException whose error code marks the object as not found.
            throw new FileNotFoundException("Object does not exist: gs://" + mBucket + mPath);
        }
        return file;
    }

    /**
     * The update time is the file's last-modified time.
     */
    public Task<StorageMetadata> getMetadata() {
        // The update time comes from the local file's last-modified time rather than from the
        // server, and the metadata carries no other field.
        return Tasks.call(StorageTask.WORKERS, () -> new StorageMetadata(existingFile().lastModified()));
    }

    /**
     * Fails on a missing object or one larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return Tasks.call(StorageTask.WORKERS, () -> {
            File file = existingFile();
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("Object " + mPath + " is " + file.length()
                        + " bytes, over the limit of " + maxDownloadSizeBytes);
            }
            byte[] bytes = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int done = 0;
                while (done < bytes.length) {
                    int n = in.read(bytes, done, bytes.length - done);
                    if (n < 0) throw new IOException("Object " + mPath + " shrank while reading");
                    done += n;
                }
            }
            return bytes;
        });
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        task.start();
        return task;
    }

    public StreamDownloadTask getStream() {
        StreamDownloadTask task = new StreamDownloadTask(this);
        task.start();
        return task;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StorageReference)) return false;
        StorageReference that = (StorageReference) o;
        return mBucket.equals(that.mBucket) && mPath.equals(that.mPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mBucket, mPath);
    }
}
