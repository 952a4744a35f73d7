/*
 * Supplies the items of a gallery and the index of the item shown. A category gallery loads all
 * content with that tag. A compilation gallery loads the compilation's ids minus disliked ones.
 * Data loads synchronously from the database on the first getItems or getItemCount call. next
 * advances the index and wraps to zero; wrapping through a compilation marks it watched.
 */
package com.jalvivo.minecraft.modboss.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.WatchManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel that contains the logic for the gallery activity.
 */
public class GalleryViewModel extends AndroidViewModel {

    public static final String TAG = CategoryViewModel.class.getSimpleName();

    private MutableLiveData<Boolean> mDataReady = new MutableLiveData<>();

    private ArrayList<JsonItemContent> mJsonData;

    private boolean mIsCategory;

    private String mId;

    private MutableLiveData<Integer> mIndexLiveData;

    /**
     * Private, so instances come only from GalleryViewModelFactory, which supplies the id and
     * whether it names a category.
     */
    private GalleryViewModel(@NonNull Application application, String id, boolean isCategory) {
        super(application);
        mId = id;
        mIsCategory = isCategory;

    }

    public ArrayList<JsonItemContent> getItems() {
        if (mJsonData == null) {
            loadData();
        }
        return mJsonData;
    }

    public int getItemCount() {
        if (mJsonData == null) {
            loadData();
        }
        return mJsonData.size();
    }

    /**
     * Example: with 3 items and index 2, value becomes 3, which is not below 3, so the index
     * resets to 0 and a compilation is marked watched. Reads mJsonData.size(), so the items must
     * be loaded first.
     */
    public void next() {
        if (mIndexLiveData != null && mIndexLiveData.getValue() != null) {
            int value = mIndexLiveData.getValue();
            value++;
            if (value < mJsonData.size()) {
                mIndexLiveData.setValue(value);
            } else {
                mIndexLiveData.setValue(0);
                if (!mIsCategory) WatchManager.setWatched(mId);
            }
        } else {
            // With no index yet, this only creates it at 0 and does not advance.
            mIndexLiveData = new MutableLiveData<Integer>(0);
        }

    }

    public MutableLiveData<Integer> getIndexLiveData() {
        if (mIndexLiveData == null || mIndexLiveData.getValue() == null) {
            mIndexLiveData = new MutableLiveData<Integer>(0);
        }
        return mIndexLiveData;
    }

    /**
     * Out-of-range positions return null; mJsonData must already be loaded.
     */
    public JsonItemContent getItem(int position) {
        if (position >= 0 && position < mJsonData.size()) {
            return mJsonData.get(position);
        }
        return null;
    }

    private void loadData() {
        if (mJsonData == null) {
            mJsonData = new ArrayList<>();
        } else {
            mJsonData.clear();
        }

        Database db = new Database(getApplication(), Config.db_name);

        if (mIsCategory) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add(mId);
            // Replaces the list with the database result for this one tag.
            mJsonData = db.requestContentWithOneTag(tags);
        } else {
           List<String> disliked = ContentViewModel.readDisliked();
            List<String> ids = CompilationManager.getInstance().getItems(mId);
            for (String id: ids) {
                // Disliked ids are read fresh from preferences each load. Item order follows the
                // compilation's id list.
                if (!disliked.contains(id)) {
                    mJsonData.add(db.requestContentById(id));
                }
            }
        }

        mDataReady.postValue(true);
    }

    public static class GalleryViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application mApplication;

        private String id;

        private boolean isCategory;

        public GalleryViewModelFactory(Application application, String id, boolean isCategory) {
            mApplication = application;
            this.id = id;
            this.isCategory = isCategory;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new GalleryViewModel(mApplication, id, isCategory);
        }


    }


}
