/*
 * Keeps two lists in shared preferences as JSON arrays: a my-files list of full item objects and a
 * list of items marked available. The factory builds each instance for one item. An instance
 * reports on a background thread whether that item is in the my-files list, and can append the
 * item to it. The static helpers read and update either list directly.
 */
package com.jalvivo.minecraft.modboss.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.model.JsonItemFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewModel that returns if a content is in the favorite sharedPreference
 */
public class FavoriteViewModel extends AndroidViewModel {

    static final String MY_FILES = "MY_FILES";

    static final String ITEMS_PREF = "items_pref";

    private MutableLiveData<Boolean> mFavoriteLiveData;

    JsonItemContent mItem;

    public FavoriteViewModel(@NonNull Application application, JsonItemContent item) {
        super(application);
        mItem = item;
    }

    /**
     * Return a MutableLiveData for favorite. The boolean inside indicate if the passed item is in MyFiles Content
     */
    public LiveData<Boolean> getFavoriteLiveData() {
        if (mFavoriteLiveData == null) {
            mFavoriteLiveData = new MutableLiveData<>();
            // The check runs once, on the first call, on a background thread, and postValue
            // delivers its result.
            AsyncTask.execute( () -> mFavoriteLiveData.postValue(isMyFilesContent(mItem)));
        }
        return mFavoriteLiveData;
    }

    /**
     * Return true if the content passed exists on shared preferences
     *
     */
    public static boolean isMyFilesContent(JsonItemContent item) {
        JSONArray jsonArray = null;
        try {
            // When nothing is stored, the empty default fails to parse and the method returns
            // false.
            jsonArray = new JSONArray(SharedPreferencesManager.getInstance().getString(MY_FILES, ""));
            for (JsonItemContent itemMyFiles : JsonItemFactory.getListJsonItemFromJsonArray(jsonArray)) {
                // Items match on name plus category, not on JSON equality.
                if (itemMyFiles.getName().equals(item.getName()) && itemMyFiles.getCategory().equals(item.getCategory())) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void addContentToMyFiles() {
        JSONArray jsonArray = null;
        try {
            // The empty-array default lets the first save parse. The item is appended without a
            // duplicate check, so saving twice stores it twice.
            jsonArray = new JSONArray(SharedPreferencesManager.getInstance().getString(MY_FILES, new JSONArray().toString()));
            jsonArray.put(mItem.mJSONObject);
            SharedPreferencesManager.getInstance().putString(MY_FILES, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isContentAvailable(JSONObject jsonObject) {
        String storedItems = SharedPreferencesManager.getInstance().getString(ITEMS_PREF, "");
        // Searches for the object's JSON text inside the stored string, so a match needs the same
        // key order and spacing as when it was saved.
        if (storedItems != null)
            return storedItems.contains(jsonObject.toString());
        return false;
    }

    public static void setContentAvailable(JSONObject item) {
        JSONArray jsonArray = null;
        try {
            // If the stored value does not parse, jsonArray stays null and nothing is written.
            jsonArray = new JSONArray(SharedPreferencesManager.getInstance().getString(ITEMS_PREF, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            jsonArray.put(item);
            SharedPreferencesManager.getInstance().putString(ITEMS_PREF, jsonArray.toString());
        }
    }


    public static class FavoriteViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application mApplication;

        private JsonItemContent mItem;

        public FavoriteViewModelFactory(Application application, JsonItemContent item) {
            mApplication = application;
            mItem = item;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Returns a FavoriteViewModel for whatever class is requested, carrying the factory's
            // item.
            return (T) new FavoriteViewModel(mApplication, mItem);
        }
    }
}
