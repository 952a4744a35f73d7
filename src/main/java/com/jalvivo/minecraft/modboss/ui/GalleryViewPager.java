/*
 * A ViewPager that ignores user touches, so pages change only through setCurrentIndex or
 * setCurrentItem calls. At construction it uses reflection to swap the superclass's private
 * scroller for a ScrollerCustomDuration, which setScrollDurationFactor later adjusts. It also
 * installs a page transformer that shrinks pages vertically the farther they sit from a baseline
 * offset.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class GalleryViewPager extends ViewPager {
    /**
     * Every page the transformer visits shares this baseline. It is set once and never reset, so
     * it stays fixed for the pager's whole life.
     */
    boolean basePositionSet = false;
    float basePosition = 0;
    private ScrollerCustomDuration mScroller = null;

    public GalleryViewPager(Context context) {
        super(context);
        postInitViewPager();
        initTransform();
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
        initTransform();
    }

    public void setCurrentIndex (int index) {
        // The adapter must be set first. Any index at or past count wraps to page 0. With 5
        // pages, 4 shows the last page and 7 shows page 0.
        if (index >= getAdapter().getCount()) {
            setCurrentItem(0);
        } else {
            setCurrentItem(index);
        }
    }

    private void postInitViewPager() {
        try {
            // Reflection reaches ViewPager's private scroller field and its static interpolator.
            // If any of these steps throws, the exception is dropped and ViewPager's own scroller
            // stays in use.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // Passing null to get reads the static field, so the new scroller keeps ViewPager's
            // own easing curve.
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both touch handlers return false, so the pager never intercepts or reacts to drags and
        // its children still receive their touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    private void initTransform () {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The first position seen becomes the baseline offset. With basePosition 0,
                // position 0 scales to 1.0, 0.5 to 0.9, and 2 to 0.6.
                if (!basePositionSet) {
                    basePositionSet = true;
                    basePosition = position;
                }
                float normalized = 1 - Math.abs(position - basePosition);
                page.setScaleY(0.8f + normalized * 0.2f);
                page.setPadding(8, 0, 8, 0);
            }
        });
    }

    public void setScrollDurationFactor(double scrollFactor) {
        // Does nothing when the reflective swap failed before the scroller was created.
        if(mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }
}
