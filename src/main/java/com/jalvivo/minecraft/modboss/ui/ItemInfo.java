/*
 * Fills a set of item detail labels (type badge, size, rating and version) from a JsonItemContent,
 * skipping any label the view does not contain.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.view.View;
import android.widget.TextView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.StringUtil;

public class ItemInfo {
    TextView tvRating, tvType, tvSize, tvVersion;

    public ItemInfo(View view) {
        // A null view leaves all four labels null, so setItem then changes nothing.
        if (view != null) {
            tvType = view.findViewById(R.id.tvType);
            tvSize = view.findViewById(R.id.tvSize);
            tvRating = view.findViewById(R.id.tvRating);
            tvVersion = view.findViewById(R.id.tvVersion);
        }
    }

    public void setItem(JsonItemContent item) {
        if (item == null) return;

        // Only the four listed types restyle the badge. Any other type leaves its text, color and
        // background as they were.
        if (tvType != null)
                switch (item.getType()) {
            case "maps": {
                tvType.setText(R.string.type_map);
                tvType.setTextColor(tvType.getContext().getColor(R.color.icon_yellow));
                tvType.setBackgroundResource(R.drawable.bg_category_yellow);
                break;
            }
            case "mods": {
                tvType.setText(R.string.type_mod);
                tvType.setTextColor(tvType.getContext().getColor(R.color.primary_green));
                tvType.setBackgroundResource(R.drawable.bg_tag);
                break;
            }
            case "textures": {
                tvType.setText(R.string.type_texture);
                tvType.setTextColor(tvType.getContext().getColor(R.color.purple));
                tvType.setBackgroundResource(R.drawable.bg_category_purple);
                break;
            }
            case "skins": {
                tvType.setText(R.string.type_skin);
                tvType.setTextColor(tvType.getContext().getColor(R.color.blue));
                tvType.setBackgroundResource(R.drawable.bg_category_blue);
                break;
            }
        }
        if (tvSize != null) {
            tvSize.setText(StringUtil.sizeToString(item.getSize()));
        }
        if (tvRating != null) {
            // The rating is shown in its plain String.valueOf form, with no formatting.
            tvRating.setText(String.valueOf(item.getRating()));
        }
        if (tvVersion != null) {
            // For "1.19,1.20" this shows "1.19". With no comma (index -1) or a leading comma
            // (index 0), the whole string is shown.
            String version = item.getVersion();
            // Show only the first entry of a comma-separated version list
            String chosenVersion = version.indexOf(",") > 0 ? version.substring(0, version.indexOf(",")) : version;
            tvVersion.setText(chosenVersion);
        }
    }
}
