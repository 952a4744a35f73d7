/*
 * Fetches JSON files, downloads, description text and images from Firebase Cloud Storage, with a
 * memory cache (CacheManager) and a serialized file cache layered over the network. For JSON
 * arrays, requestDataArray checks memory first and then the private cache file. When online, it
 * compares the update time stored in that file with the remote metadata update time and calls
 * downloadFile only when they differ. downloadFile parses the bytes, answers the listener, and
 * refills both caches through writeCache. checkNeedUpdateJson runs the same checks but only
 * reports whether a download would happen. requestData streams a file to external app storage and
 * reports progress and final status to a LiveData, while the image methods hand storage references
 * to Glide.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvivo.minecraft.modboss.GlideApp;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.BooleanCallback;
import com.jalvivo.minecraft.modboss.json.CacheJSONArray;
import com.jalvivo.minecraft.modboss.util.DownloadFileEvent;
import com.jalvivo.minecraft.modboss.util.FileUtil;
import com.jalvivo.minecraft.modboss.util.FormatTextUtil;
import com.jalvivo.minecraft.modboss.util.JsonHelper;
import com.jalvivo.minecraft.modboss.util.StorageUtil;
import com.jalvivo.minecraft.modboss.util.ToastUtil;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseStorageManager {
    private static final String TAG = "FirebaseStorageManager";
    /**
     * Size cap passed to getBytes: a JSON or description file larger than 1,048,576 bytes fails to
     * download and takes the failure path.
     */
    private static final long ONE_MEGABYTE = 1024 * 1024;

    /**
     * Status codes that requestData reports inside DownloadFileEvent.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCELED = 1;
    public static final int STATUS_MEMORY_ERROR = 3;
    public static final int STATUS_NETWORK_ERROR = 4;
    public static final int STATUS_UNKNOWN_ERROR = 5;
    /**
     * Minimum number of milliseconds between two progress events sent by requestData.
     */
    public static final int MIN_UPDATE_INTERVAL = 100;

    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Answers through the callback whether requestDataArray would download. The answer is false
     * when the array is in memory, or when a cache file exists and the device is offline or the
     * remote update time equals the cached one. It is true when there is no cache file, the times
     * differ, or the metadata request fails. A null callback returns at once.
     */
    public static void checkNeedUpdateJson(Context context, BooleanCallback callback, String filePath) {
        if (callback == null)
            return;

        // Serves as both the memory-cache key and the storage path, e.g. filePath "Mods.json"
        // gives "/json/mods.json".
        String arrayPath = "/json/" + filePath.toLowerCase();
        if (CacheManager.getArray(arrayPath) != null) {
            callback.onCallback(false);
            return;
        }

        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example" + arrayPath);
        // Cache file name is the path without the leading "/json/" segment
        String path = arrayPath.substring(arrayPath.indexOf("/", 1) + 1);
        CacheJSONArray cacheJSONArray = readCache(context, path);
        if (cacheJSONArray != null) {
            if (!NetworkManager.isOnline(context)) {
                callback.onCallback(false);
                return;
            }
            storageReference.getMetadata().addOnSuccessListener(storageMetadata -> {
                long internetUpdateTime = storageMetadata.getUpdatedTimeMillis();
                // The times are compared for equality only, so a remote file that is older or
                // newer than the cached one counts as an update.
                if (cacheJSONArray.getmUpdateTime() != internetUpdateTime) {
                    callback.onCallback(true);
                } else {
                    callback.onCallback(false);
                }
            }).addOnFailureListener(e -> {
                // A failed metadata lookup is treated as a case that needs an update.
                callback.onCallback(true);
            });
        } else {
            callback.onCallback(true);
        }
    }

    /**
     * Delivers the array through jsonArrayListener. The memory cache comes first, then the file
     * cache when the device is offline or the remote copy is unchanged, and otherwise a download.
     * When there is no cache file and the metadata request fails, only a toast is shown and the
     * listener is never called.
     */
    public static void requestDataArray(Context context, Listener<JSONArray> jsonArrayListener, String filePath) {
        String arrayPath = "/json/" + filePath.toLowerCase();
        JSONArray array = CacheManager.getArray(arrayPath);
        if (array != null) {
            jsonArrayListener.onResponse(array);
            return;
        }

        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example" + arrayPath);

        // With arrayPath "/json/mods.json", indexOf("/", 1) is 5, so path becomes "mods.json" and
        // the cache file is "mods.json.out".
        String path = arrayPath.substring(arrayPath.indexOf("/", 1) + 1);
        CacheJSONArray cacheJSONArray = readCache(context, path);
        if (cacheJSONArray != null) {
            if (!NetworkManager.isOnline(context)) {
                jsonArrayListener.onResponse(cacheJSONArray.getJsonArray());
                return;
            }

            storageReference.getMetadata().addOnSuccessListener(storageMetadata -> {
                long internetUpdateTime = storageMetadata.getUpdatedTimeMillis();
                if (cacheJSONArray.getmUpdateTime() != internetUpdateTime) {
                    // The remote update time is passed on so that the new cache file records it,
                    // and the next comparison matches until the remote file changes again.
                    downloadFile(context, path, arrayPath, internetUpdateTime, storageReference, jsonArrayListener, cacheJSONArray, true);
                } else {
                    jsonArrayListener.onResponse(cacheJSONArray.getJsonArray());
                }
            }).addOnFailureListener(e -> {
                // When metadata cannot be read, the possibly stale cached array is returned
                // instead of nothing.
                jsonArrayListener.onResponse(cacheJSONArray.getJsonArray());
            });
        } else {
            // Without a cache file, the download starts only after metadata succeeds, because its
            // update time is needed to stamp the new cache file.
            storageReference.getMetadata()
                    .addOnSuccessListener(storageMetadata ->
                            downloadFile(context, path, arrayPath, storageMetadata.getUpdatedTimeMillis(), storageReference, jsonArrayListener, null, true))
                    .addOnFailureListener(e -> {
                        ToastUtil.show(context, e.getLocalizedMessage());
                    });
        }
    }

    /**
     * Downloads at most ONE_MEGABYTE, parses it as an array or an object according to isJSONArray,
     * hands the result to the listener, then writes the file cache and stores the value in memory
     * under arrayPath. If parsing or the download fails, the listener still receives a value: the
     * old cached one when cacheJSONArray is given, otherwise an empty array or object.
     */
    private static <T> void downloadFile(Context context, String path, String arrayPath, long updateTime, StorageReference storageReference,
                                         Listener listener, CacheJSONArray cacheJSONArray, boolean isJSONArray) {
        storageReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(bytes -> {
            // Decodes the bytes with the platform default charset, which on Android is UTF-8.
            String json = new String(bytes);
            try {
                if (isJSONArray) {
                    JSONArray array = new JSONArray(json);
                    // The listener runs before the caches are written, so a listener that throws
                    // keeps writeCache and putArray from running.
                    listener.onResponse(array);
                    writeCache(context, path, json, updateTime, true);
                    CacheManager.putArray(arrayPath, array);
                } else {
                    JSONObject object = new JSONObject(json);
                    listener.onResponse(object);
                    writeCache(context, path, json, updateTime, false);
                    CacheManager.putObject(arrayPath, object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (isJSONArray) {
                    listener.onResponse(cacheJSONArray == null ? new JSONArray() : cacheJSONArray.getJsonArray());
                } else {
                    listener.onResponse(cacheJSONArray == null ? new JSONObject() : cacheJSONArray.getJsonObject());
                }
            }
        }).addOnFailureListener(e -> {
            if (isJSONArray) {
                listener.onResponse(cacheJSONArray == null ? new JSONArray() : cacheJSONArray.getJsonArray());
            } else {
                listener.onResponse(cacheJSONArray == null ? new JSONObject() : cacheJSONArray.getJsonObject());
            }
        });
    }

    /**
     * Puts the parsed JSON in memory under the short path key (e.g. "mods.json"), separate from
     * the "/json/..." key that downloadFile uses. It then serializes a CacheJSONArray holding the
     * raw text and update time into the private file path + ".out". Exceptions are printed and
     * swallowed, so the caller is not told whether the write happened.
     */
    private static void writeCache(Context context, String path, String json, long updateTime, boolean isJSONArray) {
        ObjectOutputStream oos = null;
        try {
            if (isJSONArray) {
                JSONArray jsonArray = new JSONArray(json);
                CacheManager.putArray(path, jsonArray);
            } else {
                JSONObject jsonObject = new JSONObject(json);
                CacheManager.putObject(path, jsonObject);
            }
            OutputStream fileOut = context.openFileOutput(path + ".out", Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fileOut);
            oos = new ObjectOutputStream(bos);

            // CacheJSONArray serves both arrays and objects; downloadFile reads either form back
            // through getJsonArray or getJsonObject.
            oos.writeObject(new CacheJSONArray(json, updateTime));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.flush();
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the deserialized cache entry from the private file path + ".out", or null when the
     * file is missing or cannot be deserialized; those failures are printed, not thrown.
     */
    private static CacheJSONArray readCache(Context context, String path) {
        CacheJSONArray array = null;
        ObjectInputStream ois = null;
        FileInputStream fileIn = null;
        try {
            fileIn = context.openFileInput(path + ".out");
            BufferedInputStream bis = new BufferedInputStream(fileIn);
            ois = new ObjectInputStream(bis);
            array = (CacheJSONArray) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                // Without ois, which would close it, fileIn is closed alone.
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Loads an image through Glide from the storage reference formed by prefixing
     * StorageUtil.STORAGE to url. A null context or url is logged and nothing is loaded. Otherwise
     * the flags choose whether placeholder, center-crop and full disk caching are requested on the
     * builder before it is sent into imageView.
     */
    public static void getImage(Context context, String url, ImageView imageView, boolean transition, boolean isCenterCrop, boolean isDiskCacheLoad) {
        if (context == null || url == null) {
            Log.d(TAG, "onLoadImage null");
            return;
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(FirebaseStorage.getInstance().getReferenceFromUrl(StorageUtil.STORAGE + url));
        if (transition)
            requestBuilder.placeholder(R.drawable.empty_image);
        if (isCenterCrop)
            requestBuilder.centerCrop();
        if (isDiskCacheLoad)
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestBuilder.into(imageView);
    }

    /**
     * Starts downloading url from storage into external app files dir + savePath + fileName and
     * returns the task so the caller can cancel or watch it. If url gives an invalid storage
     * reference, a toast is shown and null is returned. Progress and final status go to
     * downloadEventLiveData, each tagged with requestCode.
     */
    public static FileDownloadTask requestData(Context context, String fileName, String savePath, String url, int requestCode, MutableLiveData<DownloadFileEvent> downloadEventLiveData) {
        StorageReference storageReference;
        try {
            storageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example" + url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastUtil.show(context, R.string.content_error);
            return null;
        }

        // A null or empty fileName falls back to the name FileUtil.getFileName derives from url.
        fileName = fileName == null || fileName.isEmpty() ? FileUtil.getFileName(url) : fileName;

        // One-element arrays let the listener lambdas below change these values, since captured
        // locals must be effectively final.
        int[] status = {STATUS_UNKNOWN_ERROR};

        // savePath is appended directly to the directory's string form, so "/mods" yields a
        // subfolder named mods, while "mods" would run straight into the folder name.
        File dir = new File(context.getExternalFilesDir(null) + savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);

        long[] lastSampleTimeMillis = {System.currentTimeMillis()};
        int[] lastPercentDone = {0};

        FileDownloadTask task = storageReference.getFile(file);

        long fileSize = task.getSnapshot().getTotalByteCount();
        // LiveData.setValue must run on the main thread; the terminal events below use postValue
        // instead.
        downloadEventLiveData.setValue(new DownloadFileEvent(0, "0%",
                FormatTextUtil.getFileSize(fileSize), FormatTextUtil.getFileSize(0), requestCode));

        if (!MemoryManager.externalMemoryAvailable()) {
            long freeSize = MemoryManager.getAvailableExternalMemorySizeLong();
            if (MemoryManager.isNotEnoughMemory(fileSize, freeSize)) {
                task.cancel();
                status[0] = STATUS_MEMORY_ERROR;
                downloadEventLiveData.postValue(new DownloadFileEvent(file, status[0], requestCode));
            }
        }

        task.addOnSuccessListener(taskSnapshot -> {
            status[0] = STATUS_SUCCESS;
            downloadEventLiveData.postValue(new DownloadFileEvent(file, status[0], requestCode));
        }).addOnFailureListener(exception -> {
            status[0] = STATUS_UNKNOWN_ERROR;
            downloadEventLiveData.postValue(new DownloadFileEvent(file, status[0], requestCode));
        }).addOnProgressListener(taskSnapshot -> {
            // Updates are skipped while the total size is 0, which would otherwise divide by zero.
            if (taskSnapshot.getTotalByteCount() != 0) {
                // Multiplying before dividing in long arithmetic keeps the fraction: 350 of 1,000
                // bytes gives 35,000 / 1,000 = 35.
                int currentPercent = (int) (taskSnapshot.getBytesTransferred() * 100 / taskSnapshot.getTotalByteCount());
                // Throttle progress updates to new percentages at most every MIN_UPDATE_INTERVAL ms
                if (currentPercent > lastPercentDone[0] && System.currentTimeMillis() - lastSampleTimeMillis[0] > MIN_UPDATE_INTERVAL) {
                    lastSampleTimeMillis[0] = System.currentTimeMillis();
                    lastPercentDone[0] = currentPercent;
                    downloadEventLiveData.setValue(new DownloadFileEvent(lastPercentDone[0], lastPercentDone[0] + "%",
                            FormatTextUtil.getFileSize(taskSnapshot.getTotalByteCount()),
                            FormatTextUtil.getFileSize(taskSnapshot.getBytesTransferred()),
                            requestCode));
                }
            }
        }).addOnCanceledListener(() -> {
            // A cancel made through the returned task, or by task.cancel() above, is reported as
            // STATUS_CANCELED.
            status[0] = STATUS_CANCELED;
            downloadEventLiveData.postValue(new DownloadFileEvent(file, status[0], requestCode));
        });
        return task;
    }

    /**
     * Downloads a JSON file of at most ONE_MEGABYTE and passes JsonHelper.checkLocaleJsonObject's
     * result for "description" to the listener. Invalid JSON or a failed download gives an empty
     * string, and a null listener or path returns without sending a request.
     */
    public static void requestDataDescription(Context context, Listener<String> descriptionListener, String filePath) {
        if (descriptionListener == null || filePath == null) {
            Log.d(TAG, "requestDataDescription: null");
            return;
        }

        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example" + filePath);
        storageReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(bytes -> {
            String json = new String(bytes);
            try {
                descriptionListener.onResponse(JsonHelper.checkLocaleJsonObject(new JSONObject(json),"description"));
            } catch (JSONException e) {
                e.printStackTrace();
                descriptionListener.onResponse("");
            }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            descriptionListener.onResponse("");
        });
    }

    /**
     * Loads filePath from the fixed storage bucket into imageView through the generated GlideApp,
     * with no extra options; a null view or path does nothing.
     */
    public static void onLoadImageFromMaster(Context context, String filePath, ImageView imageView) {
        if (imageView == null || filePath == null)
            return;
        Log.d(TAG, "onLoadImageBitmap: path " + filePath);
        GlideApp.with(context).load(FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example" + filePath))
                .into(imageView);
    }

    /**
     * Same load as onLoadImageFromMaster, except that centerCrop is requested on the builder when
     * isCenterCrop is set.
     */
    public static void onLoadImageFromLibrary(Context context, String filePath, ImageView imageView, boolean isCenterCrop) {
        if (imageView == null || filePath == null)
            return;
        Log.d(TAG, "onLoadImageBitmap: path " + filePath);
        RequestBuilder requestBuilder = GlideApp.with(context).load(FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example" + filePath));
        if (isCenterCrop)
            requestBuilder.centerCrop();
        requestBuilder.into(imageView);
    }
}
