/*
 * Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage, not served),
 * reading a bucket from local files.
 *
 * Setting: the system property "storage.root" names the folder that holds the bucket's objects. A
 * reference "gs://<bucket>/<path>" reads the file <storage.root>/<path>; the bucket name is not
 * part of the file path. With the property unset, every read fails as if the object were missing.
 * The sample bucket is stubs/bucket (e.g. -Dstorage.root=/abs/path/to/stubs/bucket).
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static final String ROOT_PROPERTY = "storage.root";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Throws IllegalArgumentException unless url is "gs://" followed by a bucket name.
     */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// url: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        if (bucket.isEmpty()) {
            throw new IllegalArgumentException("No bucket in url: " + url);
        }
        String path = slash < 0 ? "/" : rest.substring(slash);
        return new StorageReference(bucket, path, System.getProperty(ROOT_PROPERTY));
    }
}
