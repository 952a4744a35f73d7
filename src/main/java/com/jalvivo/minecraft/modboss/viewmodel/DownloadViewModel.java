/*
 * Runs one file download at a time through FirebaseStorageManager and reports outcomes as
 * DownloadFileEvent values on live data that the UI observes. While a task is in progress, a new
 * start request only shows a toast. Without a connection, a network-error event is posted directly
 * and no task starts. The running task is kept so it can be cancelled, which also happens when the
 * ViewModel is cleared.
 */
package com.jalvivo.minecraft.modboss.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.manager.NetworkManager;
import com.jalvivo.minecraft.modboss.util.DownloadFileEvent;
import com.jalvivo.minecraft.modboss.util.ToastUtil;
import com.google.firebase.storage.FileDownloadTask;

import java.io.File;

/**
 * ViewModel that holds the state of a file download and publishes its events through live data.
 */
public class DownloadViewModel extends AndroidViewModel {

    public static final String TAG = "DownloadViewModel";

    /**
     * Request codes passed through to the events, so an observer can tell which kind of download
     * an event belongs to.
     */
    public static final int DOWNLOAD_IMAGE_SHARE = 1;

    public static final int DOWNLOAD_CONTENT = 2;

    private final MutableLiveData<DownloadFileEvent> mDownloadEventLiveData = new MutableLiveData<>();

    private FileDownloadTask mDownloadTask;

    public DownloadViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<DownloadFileEvent> getDownloadLiveData() {
        return mDownloadEventLiveData;
    }



    /**
     * Reports weak both when there is no active network and when the platform marks the link as
     * being verified as poor.
     */
    public boolean isInternetConnectionWeak() {
        ConnectivityManager cm = (ConnectivityManager) this.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return true;
        }
        return activeNetwork.getDetailedState() == NetworkInfo.DetailedState.VERIFYING_POOR_LINK;
    }

    public void onStartDownload(final String url, final String savePath, String saveName, int requestCode) {
        Log.d(TAG, "onStartDownload");
        // Any null argument only logs; no event is posted.
        if (url == null || savePath == null || saveName == null) {
            Log.d(TAG, "null");
        } else {
            if (isRunning()) {
                ToastUtil.show(getApplication(), R.string.downloading_file);
            } else {
                if (!NetworkManager.isOnline(getApplication())) {
                    // The error event carries a file with an empty path along with the caller's
                    // request code.
                    mDownloadEventLiveData.postValue(new DownloadFileEvent(new File(""), FirebaseStorageManager.STATUS_NETWORK_ERROR, requestCode));
                    return;
                }
                // request for url
                mDownloadTask = FirebaseStorageManager.requestData(getApplication(), saveName, savePath, url, requestCode, mDownloadEventLiveData);
            }
        }
    }


    public boolean isRunning() {
        return mDownloadTask != null && mDownloadTask.isInProgress();
    }

    public void onCancelDownload() {
        if (mDownloadTask != null && isRunning()) {
            mDownloadTask.cancel();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        onCancelDownload();
        mDownloadTask = null;
    }
}
