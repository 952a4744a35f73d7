/*
 * Fills a compilation with up to mCount ids from one content category. It first draws from
 * category items that match one of the chosen tags, then tops up from the whole category if still
 * short. The tags are the two highest top tags plus the content preferences. Picked ids are
 * appended to the shared rejected list so later compilations in the same run skip them.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.manager.TagManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CategoryCompilation extends Compilation {

    String mCategory;

    public CategoryCompilation(String name, String category) {
        // Key becomes "category_" plus the category, for example "category_maps"; the list is
        // premium and is rebuilt every 3 days.
        super(name, "category_" + category, true, 3);
        mCategory = category;
    }

    @Override
    public void handle(Database db, ArrayList<String> rejected) {
        mList.clear();

        ArrayList<String> dislikes = ContentViewModel.readDisliked();
        List<String> useTags = new ArrayList<>();

        List<String> tags = TagManager.getInstance().getTopTags();
        // Top tags are used only when there are more than two, so exactly two top tags add none.
        if (tags.size() > 2) {
            useTags.add(tags.get(0));
            useTags.add(tags.get(1));
        }

        useTags.addAll(ContentPreferenceManager.getPreferences());

        List<JsonItemContent> compilationItems;

        if (useTags.size() > 0) {
            compilationItems = db.requestTypeWithOneTag(useTags, mCategory);
        } else {
            compilationItems = db.requestType(mCategory);
        }

        // The tagged pass runs only with at least mCount candidates; with 7 tagged items and
        // mCount 10 only the category pass below fills the list.
        if (compilationItems.size() >= mCount) {
            addRandomFromList(compilationItems, rejected);
        }

        // This pass excludes only the disliked ids, not the rejected list, so it can take ids
        // other compilations already picked.
        if (mList.size() < mCount) {
            compilationItems = db.requestType(mCategory);
            addRandomFromList(compilationItems, dislikes);
        }

        rejected.addAll(mList);
    }

    /**
     * Draws at most mCount * 2 times, so repeats or excluded ids can leave the list short. An
     * empty list adds nothing.
     */
    private void addRandomFromList(List<JsonItemContent> compilationItems, ArrayList<String> dislikes) {
        Random rand = new Random();

        int i = 0;
        // The isEmpty check keeps nextInt from being called with zero on an empty category.
        while (!compilationItems.isEmpty() && mList.size() < mCount && i < mCount * 2) {
            String id = compilationItems.get(rand.nextInt(compilationItems.size())).getId();

            if (!mList.contains(id) && !dislikes.contains(id)) {
                mList.add(id);
            }

            i++;
        }
    }
}
