/*
 * Lazily created singleton that owns the app's compilations, created in a fixed order in load.
 * generate runs on a background thread and rebuilds each compilation that is expired, or all of
 * them when an update is forced. It passes one exclusion list through all of them in load order.
 * get returns the compilations that still hold a non-disliked id, and getItems looks one up by
 * key; both synchronize on the same instance as generate.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;

import java.util.ArrayList;
import java.util.List;

public class CompilationManager {
    private static CompilationManager instance = null;

    ArrayList<Compilation> mCompilations = new ArrayList<>();

    /**
     * When true, generate rebuilds every compilation regardless of expiry.
     */
    public boolean mUpdateRequired = false;

    private CompilationManager() {
    }

    public static CompilationManager getInstance() {
        if (instance == null) {
            instance = new CompilationManager();
        }

        return instance;
    }

    public void setForceUpdate() {
        mUpdateRequired = true;
    }

    /**
     * Runs off the main thread. One dislikes list is shared by every make call, so ids picked by
     * earlier compilations in load order are excluded from later ones. The compilations are
     * rebuilt under this manager's lock, so get and getItems wait for a running rebuild.
     */
    public void generate(Context context, VoidCallback callback) {
        AsyncTask.execute(() -> {
            synchronized (this) {
                ArrayList<String> dislikes = ContentViewModel.readDisliked();
                Database db = new Database(context, Config.db_name);

                // Recreating the compilations reloads each saved list from preferences before
                // expiry is checked.
                load(context);

                // With no content in the database nothing is rebuilt, but the callback still runs
                // in both branches.
                if (db.requestContent().size() > 0) {
                    for(Compilation compilation : mCompilations) {
                        if (mUpdateRequired || compilation.isExpired()) {
                            compilation.make(db, dislikes);
                        }
                    }

                    if (callback != null) {
                        callback.onCallback();
                    }
                } else if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }

    public synchronized ArrayList<Compilation> get(Context ctx) {
        // The field is initialized, so this loads only when the list is empty, as before the first
        // generate.
        if (mCompilations == null || mCompilations.isEmpty()) {
            load(ctx);
        }

        ArrayList<Compilation> list = new ArrayList<>();

        for (Compilation compilation : mCompilations) {
            // Filters by accessibility only, so premium compilations are returned even without a
            // subscription.
            if (!compilation.isAccesible()) {
                continue;
            }

            list.add(compilation);
        }

        return list;
    }

    public synchronized List<String> getItems(String key) {
        for(Compilation compilation : mCompilations) {
            if (!compilation.getKey().equals(key)) {
                continue;
            }

            // Returns the compilation's own list rather than a copy; an unknown key yields an
            // empty list.
            return compilation.get();
        }

        return new ArrayList<>();
    }

    /**
     * Load order fixes exclusion priority, as earlier compilations claim ids first. Keys are
     * daily0 to daily2, weekly, category_maps, category_textures, category_mods, category_skins,
     * like and new.
     */
    void load(Context context) {
        mCompilations.clear();

        mCompilations.add(new DailyCompilation(context.getString(R.string.daily_mix_1_name), 0, false));
        mCompilations.add(new DailyCompilation(context.getString(R.string.daily_mix_2_name), 1, true));
        mCompilations.add(new DailyCompilation(context.getString(R.string.daily_mix_3_name), 2, true));
        mCompilations.add(new WeeklyCompilation(context.getString(R.string.discover_weekly_name)));
        mCompilations.add(new CategoryCompilation(context.getString(R.string.map_mix_name),"maps"));
        mCompilations.add(new CategoryCompilation(context.getString(R.string.texture_mix_name), "textures"));
        mCompilations.add(new CategoryCompilation(context.getString(R.string.mod_mix_name), "mods"));
        mCompilations.add(new CategoryCompilation(context.getString(R.string.skin_mix_name), "skins"));
        mCompilations.add(new LikeCompilation(context.getString(R.string.more_like_name)));
        mCompilations.add(new NewCompilation(context.getString(R.string.new_releases_name)));
    }
}
