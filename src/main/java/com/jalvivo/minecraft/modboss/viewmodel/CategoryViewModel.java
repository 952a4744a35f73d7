/*
 * Holds the category list, fetched from the remote "category.json" file and parsed into category
 * items, as live data whose load is started by getCategories only while no value has been
 * delivered yet.
 */
package com.jalvivo.minecraft.modboss.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;
import com.jalvivo.minecraft.modboss.util.JsonHelper;

import java.util.ArrayList;

public class CategoryViewModel extends AndroidViewModel{

    public static final String TAG = "CategoryViewModel";

    private MutableLiveData<ArrayList<JsonItemCategory>> mJsonItemLiveData;

    public CategoryViewModel(@NonNull Application application) {
        super(application);
        mJsonItemLiveData = new MutableLiveData<>();
    }

    /**
     * Scopes the instance to the activity, so its fragments share one list and one load.
     */
    public static CategoryViewModel get (FragmentActivity activity) {
        return new ViewModelProvider(activity , new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(CategoryViewModel.class);
    }

    private void loadData() {
        // postValue lets the storage callback deliver the parsed list from whatever thread it runs
        // on.
        FirebaseStorageManager.requestDataArray(getApplication(), jsonArray -> mJsonItemLiveData.postValue(JsonHelper.getJsonItemCategoriesFromJsonArray(jsonArray)), "category.json");
    }

    public LiveData<ArrayList<JsonItemCategory>> getCategories() {
        if (mJsonItemLiveData.getValue() == null) {
            loadData();
        }
        return mJsonItemLiveData;
    }

}
