/*
 * Premium list, rebuilt every 7 days, of the first mCount ids from requestLastContent that are not
 * already excluded.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.ArrayList;

public class NewCompilation extends Compilation {

    public NewCompilation(String name) {
        super(name, "new", true, 7);
    }

    @Override
    public void handle(Database db, ArrayList<String> dislikes) {
        mList.clear();

        ArrayList<JsonItemContent> last = db.requestLastContent();

        for(JsonItemContent item : last) {
            if (mList.size() >= mCount) {
                break;
            }

            if (dislikes.contains(item.getId())) {
                continue;
            }

            mList.add(item.getId());
        }

        // If exclusions leave it short but at least mCount items exist, the first mCount are taken
        // regardless. For example, 12 items with 5 excluded give 7 picks, which are replaced by
        // the first 10.
        if (mList.size() < mCount && last.size() >= mCount) {
            mList.clear();
            for (int i = 0; i < mCount; i ++) {
                mList.add(last.get(i).getId());
            }
        }

        dislikes.addAll(mList);
    }
}
