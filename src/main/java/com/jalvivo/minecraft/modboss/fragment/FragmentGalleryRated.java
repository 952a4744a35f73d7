/*
 * Shows the finished-gallery screen: a button that asks the host gallery activity to hide this
 * fragment, and an animation that loops without end. Each view is looked up by id and skipped if
 * the layout lacks it.
 */
package com.jalvivo.minecraft.modboss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityGallery;

public class FragmentGalleryRated extends FragmentAbstract {
    public FragmentGalleryRated() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_finish, container, false);

        AppCompatButton btnRewatch = view.findViewById(R.id.btnRewatch);

        if(btnRewatch!=null) {
            btnRewatch.setOnClickListener(v -> {
               // The cast needs the host to be an ActivityGallery, or the click throws
               // ClassCastException.
               ActivityGallery activity = (ActivityGallery) requireActivity();
               activity.hideFragment();
            });
        }


        LottieAnimationView anim = view.findViewById(R.id.animRolling);

        if(anim!=null) {
            // INFINITE with RESTART replays from the first frame each time, for as long as the
            // view lives.
            anim.setRepeatCount(LottieDrawable.INFINITE);
            anim.setRepeatMode(LottieDrawable.RESTART);
            anim.playAnimation();
        }

        return view;
    }

}
