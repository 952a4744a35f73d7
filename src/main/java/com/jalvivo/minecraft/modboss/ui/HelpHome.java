/*
 * Shows a one-time help overlay on a given layout, and the constructor does all of the work. On
 * first use, and only for users without an active subscription, it shows the compilation's name
 * and loops the overlay animation. It lists the compilation's items, fetched by id from the local
 * database, in a horizontal list. It then records in shared preferences that the help was shown.
 * Touching the overlay hides it, and tapping its click area also opens the gallery screen for that
 * compilation.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityGallery;
import com.jalvivo.minecraft.modboss.adapter.AdapterItemCompilation;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.compilation.Compilation;

import java.util.ArrayList;
import java.util.List;

public class HelpHome {
    /**
     * Preference flag. Once it is true, later constructions leave the layout untouched.
     */
    final String HELP_HOME_KEY = "help_shown";

    public HelpHome(ConstraintLayout rootLayout, Compilation compilation) {
        if (rootLayout != null && !isShown()) {
            // This return comes before the flag is written. For subscribers the help therefore
            // stays unshown and can still appear if a later construction finds no active
            // subscription.
            if (SubscriptionManager.getInstance().isSubscriptionActivated()) {
                return;
            }
            rootLayout.setVisibility(View.VISIBLE);
            TextView name = rootLayout.findViewById(R.id.tvName);
            if (name != null)
                name.setText(compilation.getName());
            ImageView crown = rootLayout.findViewById(R.id.ivCrown);
            if (crown != null)
                crown.setVisibility(View.GONE);

            Database database = new Database(rootLayout.getContext(), Config.db_name);

            // Any touch that reaches the root hides the overlay. Returning false leaves the touch
            // unconsumed.
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    rootLayout.setVisibility(View.GONE);
                    return false;
                }
            });
            LottieAnimationView anim = rootLayout.findViewById(R.id.ivAnim);

            FrameLayout click = rootLayout.findViewById(R.id.layoutClick);
            if (click != null)
                click.setOnClickListener(v -> {
                    rootLayout.setVisibility(View.GONE);

                    // The gallery screen is started from the click view's context and gets the
                    // compilation's key and name as extras.
                    Intent intent = new Intent(click.getContext(), ActivityGallery.class);
                    intent.putExtra(ActivityGallery.GALLERY_KEY, compilation.getKey());
                    intent.putExtra(ActivityGallery.GALLERY_TITLE, compilation.getName());

                    click.getContext().startActivity(intent);
                });

            if (anim != null) {
                anim.setRepeatMode(ValueAnimator.RESTART);
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.playAnimation();
            }

            AdapterItemCompilation adapter;
            RecyclerView recycler = rootLayout.findViewById(R.id.rvSampleCompilation);
            adapter = new AdapterItemCompilation(true);
            if (recycler != null) {
                List<JsonItemContent> list = new ArrayList<>();
                // Items are looked up one per id, in the compilation's order, and the list is
                // built only when the recycler exists.
                for (String id : compilation.get()) {
                    list.add(database.requestContentById(id));
                }
                adapter.setItemList(list);
                recycler.setAdapter(adapter);
                recycler.setLayoutManager(new LinearLayoutManager(rootLayout.getContext(),
                        LinearLayoutManager.HORIZONTAL, false));
            }

            // The flag is written last and only on this shown path, so a null rootLayout or an
            // active subscription never marks the help as seen.
            SharedPreferencesManager.getInstance().putBoolean(HELP_HOME_KEY, true);
        }
    }

    boolean isShown() {
        return SharedPreferencesManager.getInstance().getBoolean(HELP_HOME_KEY, false);
    }
}
