/*
 * Builds a premium "more like" list from items sharing a tag with one source item: a random
 * favourite, or a random item when there are no favourites. The display name becomes the base name
 * plus the source item's name. It is saved under "like_name", so the constructor restores it as
 * the title. The list is rebuilt every day and its ids join the shared exclusion list.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LikeCompilation extends Compilation {

    /**
     * Base name without an item name, kept so each rebuild appends a fresh item name rather than
     * stacking names.
     */
    String raw_name;

    public LikeCompilation(String name) {
        super(SharedPreferencesManager.getInstance().getString("like_name", name), "like", true, 1);
        raw_name = name;
    }

    @Override
    public void handle(Database db, ArrayList<String> dislikes) {
        mList.clear();

        List<String> favorites = new ArrayList<>();
        favorites.addAll(ContentViewModel.readFavourites().keySet());

        Random rand = new Random();
        JsonItemContent source;

        if (favorites.size() > 0) {
            source = db.requestContentById(favorites.get(rand.nextInt(favorites.size())));
        } else {
            List<JsonItemContent> allContent = db.requestContent();
            // requestContent must be non-empty here; generate calls make only after checking that.
            source = allContent.get(rand.nextInt(allContent.size()));
        }

        List<String> useTags = source.getTags();

        List<JsonItemContent> compilationItems;

        if (useTags.size() > 0) {
            compilationItems = db.requestContentWithOneTag(useTags);
        } else {
            compilationItems = db.requestContent();
        }

        // For example, base "More like" and item "Castle" give "More like Castle".
        mName = raw_name + " " + source.getName();

        if (compilationItems.size() >= mCount) {
            addRandomFromList(compilationItems, dislikes);
        }

        if (mList.size() < mCount) {
            compilationItems = db.requestContent();
            addRandomFromList(compilationItems, dislikes);
        }

        dislikes.addAll(mList);

        SharedPreferencesManager.getInstance().putString("like_name", mName);
    }

    private void addRandomFromList(List<JsonItemContent> compilationItems, ArrayList<String> dislikes) {
        Random rand = new Random();

        int i = 0;
        // No empty check: the first call follows the size check, and the second uses all content,
        // which generate has already found non-empty.
        while (mList.size() < mCount && i < mCount * 2) {
            String id = compilationItems.get(rand.nextInt(compilationItems.size())).getId();

            if (!mList.contains(id) && !dislikes.contains(id)) {
                mList.add(id);
            }

            i++;
        }
    }
}
