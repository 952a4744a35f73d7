/*
 * Builds a list that is rebuilt each day from content matching either the top tag at index mLevel
 * or any content preference, topping up from all content when short. The manager creates level 0
 * as free and levels 1 and 2 as premium, with keys "daily" plus the level. Chosen ids go into the
 * shared exclusion list so later compilations skip them.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.manager.TagManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DailyCompilation extends Compilation {
    /**
     * Index into the top-tag list, so each daily compilation is seeded by a different top tag.
     */
    int mLevel = 0;

    public DailyCompilation(String name, int level, boolean premium) {
        super(name, "daily" + level, premium, 1);
        mLevel = level;
    }

    @Override
    public void handle(Database db, ArrayList<String> dislikes) {
        mList.clear();

        List<String> tags = new ArrayList<>();

        List<String> topTags = TagManager.getInstance().getTopTags();
        // With fewer than mLevel + 1 top tags only preferences are used; for example, level 2 with
        // two top tags adds none.
        if (topTags.size() > mLevel) {
            tags.add(topTags.get(mLevel));
        }

        tags.addAll(ContentPreferenceManager.getPreferences());

        List<JsonItemContent> compilationItems;
        if (tags.size() > 0) {
            compilationItems = db.requestContentWithOneTag(tags);
        } else {
            compilationItems = db.requestContent();
        }

        // Skipped when fewer than mCount candidates match; then only the all-content pass fills
        // the list.
        if (compilationItems.size() >= mCount) {
            addRandomFromList(compilationItems, dislikes);
        }

        if (mList.size() < mCount) {
            compilationItems = db.requestContent();
            addRandomFromList(compilationItems, dislikes);
        }

        dislikes.addAll(mList);
    }

    private void addRandomFromList(List<JsonItemContent> compilationItems, ArrayList<String> dislikes) {
        Random rand = new Random();

        // When the candidates outnumber the excluded ids by more than mCount, up to mCount * 2
        // random draws are made. Otherwise non-excluded items are taken in order, up to mCount.
        // For example, 30 items with 25 excluded leaves 5, which is not above 10, so the full scan
        // runs.
        if ((compilationItems.size() - dislikes.size()) > mCount) {
            int i = 0;
            // The branch condition implies the list holds more than mCount items, so nextInt never
            // gets zero here.
            while (mList.size() < mCount && i < mCount * 2) {
                String id = compilationItems.get(rand.nextInt(compilationItems.size())).getId();

                if (!mList.contains(id) && !dislikes.contains(id)) {
                    mList.add(id);
                }

                i++;
            }
        } else {
            for(JsonItemContent item : compilationItems) {
                if (mList.size() < mCount && !dislikes.contains(item.getId()) && !mList.contains(item.getId())) {
                    mList.add(item.getId());
                }
            }
        }
    }
}
