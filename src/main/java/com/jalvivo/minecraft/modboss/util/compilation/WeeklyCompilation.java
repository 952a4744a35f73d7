/*
 * Builds a free list, rebuilt every 7 days, from content matching up to three top tags that are
 * not content preferences. It tops up from all content when short, and its ids join the shared
 * exclusion list.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.manager.TagManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeeklyCompilation extends Compilation {

    public WeeklyCompilation(String name) {
        super(name, "weekly", false, 7);
    }

    @Override
    public void handle(Database db, ArrayList<String> dislikes) {
        mList.clear();

        List<String> tags = new ArrayList<>();

        List<String> topTags = TagManager.getInstance().getTopTags();
        List<String> prefered = ContentPreferenceManager.getPreferences();

        // Preferred tags are skipped, unlike the daily lists, so this list draws on other top
        // tags.
        for(String tag : topTags) {
            if (prefered.contains(tag)) {
                continue;
            }

            // Stops after three tags; preferred tags do not count toward the three.
            if (tags.size() >= 3) {
                break;
            }

            tags.add(tag);
        }

        List<JsonItemContent> compilationItems;

        if (tags.size() > 0) {
            compilationItems = db.requestContentWithOneTag(tags);
        } else {
            compilationItems = db.requestContent();
        }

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

        int i = 0;
        // No empty check: the first call needs at least mCount candidates, and the second uses all
        // content, which generate has found non-empty.
        while (mList.size() < mCount && i < mCount * 2) {
            String id = compilationItems.get(rand.nextInt(compilationItems.size())).getId();

            if (!mList.contains(id) && !dislikes.contains(id)) {
                mList.add(id);
            }

            i++;
        }
    }
}
