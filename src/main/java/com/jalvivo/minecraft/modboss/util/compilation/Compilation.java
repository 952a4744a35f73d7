/*
 * Base for a named list of content ids that is kept in shared preferences under mKey and rebuilt
 * every mTerm days. The constructor restores the saved list. make asks the subclass's handle to
 * refill mList, then saves it with the current day of year under mKey + "_last", which isExpired
 * later compares against. isAvailable adds the premium subscription check on top of isAccesible.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import android.text.TextUtils;

import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.manager.WatchManager;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public abstract class Compilation {
    /**
     * Target number of ids; each subclass's handle fills mList up to this.
     */
    int mCount = 10;
    String mName;
    String mKey = "key";
    boolean mPremium;
    int mTerm;

    ArrayList<String> mList = new ArrayList<>();

    public Compilation(String name, String key, boolean premium, int term) {
        mName = name;
        mKey = key;
        mPremium = premium;
        mTerm = term;

        // Saved as ids joined by commas, with any comma inside an id stored as a semicolon.
        String savedIds = SharedPreferencesManager.getInstance().getString(mKey, "");
        if (!savedIds.isEmpty()) {
            mList.addAll(Arrays.asList(savedIds.split(",").clone()));

            for (int i = 0; i < mList.size(); i++) {
                // Turns semicolons back into commas, undoing the encoding in make; "a;b" is
                // restored as "a,b".
                mList.set(i, mList.get(i).replace(";", ","));
            }
        }
    }

    public String getName() {
        return mName;
    }
    public String getKey() {
        return mKey;
    }

    public boolean isAvailable() {
        if (!isAccesible()) {
            return false;
        }

        if (!mPremium) {
            return true;
        }

        if (SubscriptionManager.getInstance().isSubscriptionActivated()) {
            return true;
        }

        return false;
    }

    public boolean isAccesible() {
        // An empty list is never accessible; otherwise at least one id must not be disliked.
        if (mList != null && mList.size() <= 0) {
            return false;
        }

        ArrayList<String> dislikes = ContentViewModel.readDisliked();
        for(String id : mList) {
            if (!dislikes.contains(id)) {
                return true;
            }
        }

        return false;
    }

    public List<String> get() {
        return mList;
    }

    public boolean isExpired() {
        int lastUpdateDay = SharedPreferencesManager.getInstance().getInt(mKey + "_last", 0);
        // A current day before the saved day means the year has rolled over, so the list counts as
        // expired.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < lastUpdateDay) {
            return true;
        }

        // Saved day 100 with mTerm 3 expires from day 103; without a saved day the default 0
        // expires once the day of year reaches mTerm.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) >= lastUpdateDay + mTerm;
    }

    /**
     * The dislikes list is shared with other compilations, and handle appends its picks to it.
     */
    public void make (Database db, ArrayList<String> dislikes) {
        handle(db, dislikes);

        List<String> ids = new ArrayList<>();
        for (String id: mList) {
            ids.add(id.replace(",", ";"));
        }

        SharedPreferencesManager.getInstance().putString(mKey, TextUtils.join(",", ids));
        SharedPreferencesManager.getInstance().putInt(mKey + "_last", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        WatchManager.resetWatched(mKey); // we should reset watch list here because of new compilation
    }

    protected abstract void handle(Database db, ArrayList<String> dislikes);
}
