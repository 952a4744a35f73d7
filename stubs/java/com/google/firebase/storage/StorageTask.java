/*
 * Stand-in for Firebase Storage's StorageTask: a download running on a worker thread whose
 * success, failure, progress and cancel listeners run on the main thread. A listener added after
 * the end still hears how it ended.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Firebase's StorageTask is a Play services Task through ControllableTask, so it works with
 * Tasks.await and continuations and offers pause, resume and Activity or Executor listener
 * overloads; this stub extends nothing and has only these main-thread listener methods.
 */
public abstract class StorageTask<ResultT> {
    static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "storage-stub");
        thread.setDaemon(true);
        return thread;
    });

    private static final int RUNNING = 0;
    private static final int SUCCEEDED = 1;
    private static final int FAILED = 2;
    private static final int CANCELED = 3;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super ResultT>> mSuccessListeners = new ArrayList<>();
    private final List<OnFailureListener> mFailureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super ResultT>> mProgressListeners = new ArrayList<>();
    private final List<OnCanceledListener> mCanceledListeners = new ArrayList<>();
    private int mState = RUNNING;
    private ResultT mResult;
    private Exception mException;

    /**
     * The download itself, on a worker thread. It stops early once isCanceled() is true.
     */
    abstract ResultT run() throws Exception;

    void start() {
        WORKERS.execute(() -> {
            try {
                ResultT result = run();
                finish(SUCCEEDED, result, null);
            } catch (Exception e) {
                // Failure listeners get the raw exception from run, such as FileNotFoundException
                // or IOException, where Firebase hands them a StorageException with an error code.
                finish(FAILED, null, e);
            }
        });
    }

    synchronized boolean isCanceled() {
        return mState == CANCELED;
    }

    /**
     * Sends a progress snapshot to the progress listeners while the task runs.
     */
    void progress(ResultT snapshot) {
        List<OnProgressListener<? super ResultT>> listeners;
        synchronized (this) {
            if (mState != RUNNING) return;
            listeners = new ArrayList<>(mProgressListeners);
        }
        mMain.post(() -> {
            for (OnProgressListener<? super ResultT> listener : listeners) {
                listener.onProgress(snapshot);
            }
        });
    }

    private boolean finish(int state, ResultT result, Exception exception) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            if (mState != RUNNING) return false;
            mState = state;
            mResult = result;
            mException = exception;
            if (state == SUCCEEDED) {
                for (OnSuccessListener<? super ResultT> listener : mSuccessListeners) calls.add(() -> listener.onSuccess(result));
            } else if (state == FAILED) {
                for (OnFailureListener listener : mFailureListeners) calls.add(() -> listener.onFailure(exception));
            } else {
                for (OnCanceledListener listener : mCanceledListeners) calls.add(listener::onCanceled);
            }
        }
        for (Runnable call : calls) mMain.post(call);
        return true;
    }

    public boolean isInProgress() {
        synchronized (this) {
            return mState == RUNNING;
        }
    }

    /**
     * Stops a running download; false when it had already ended.
     */
    public boolean cancel() {
        return finish(CANCELED, null, null);
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        synchronized (this) {
            if (mState == RUNNING) {
                mSuccessListeners.add(listener);
                return this;
            }
        }
        if (mState == SUCCEEDED) mMain.post(() -> listener.onSuccess(mResult));
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (mState == RUNNING) {
                mFailureListeners.add(listener);
                return this;
            }
        }
        if (mState == FAILED) mMain.post(() -> listener.onFailure(mException));
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        synchronized (this) {
            if (mState == RUNNING) mProgressListeners.add(listener);
        }
        return this;
    }

    public StorageTask<ResultT> addOnCanceledListener(OnCanceledListener listener) {
        synchronized (this) {
            if (mState == RUNNING) {
                mCanceledListeners.add(listener);
                return this;
            }
        }
        if (mState == CANCELED) mMain.post(listener::onCanceled);
        return this;
    }
}
