/*
 * Custom app bar on MotionLayout that inflates its own layout and offers a title, a subtitle
 * revealed or hidden by running the motion transition to its end or start, and left and right
 * buttons with icons and click callbacks. Child views are looked up only in the two-argument
 * constructor used for XML; the other constructors skip inflation, leaving every view field null.
 * Each public method checks its views for null and does nothing when they are missing. By default
 * the right button area is invisible and the left one visible.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalvivo.minecraft.modboss.R;

public class CustomAppBar extends MotionLayout {

    /**
     * motionLayout is the inflated appBarMotionLayout child; layout is what inflate returns, which
     * with attachToRoot true is this view itself.
     */
    MotionLayout motionLayout, layout;
    AppCompatTextView tvTitle, tvSubtitle;
    AppCompatImageButton btnLeft, btnRight;
    AppCompatImageView icLeft, icRight;
    ConstraintLayout constraintAppBarLeft, constraintAppBarRight;
    LinearLayoutCompat llSubtitle;
    Context mContext;

    public CustomAppBar(Context context) {
        super(context);
    }

    public CustomAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomAppBar);

        initViews();
        ta.recycle();
    }

    public CustomAppBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (MotionLayout) li.inflate(R.layout.appbar_custom_layout, this, true);
        motionLayout = this.findViewById(R.id.appBarMotionLayout);
        constraintAppBarLeft = findViewById(R.id.constraintAppBarLeft);
        constraintAppBarRight = findViewById(R.id.constraintAppBarRight);
        llSubtitle = findViewById(R.id.llSubtitle);
        tvTitle = layout.findViewById(R.id.tvAppBarTitle);
        tvSubtitle = layout.findViewById(R.id.tvAppBarSubtitle);
        btnLeft = layout.findViewById(R.id.btnAppBarLeft);
        btnRight = layout.findViewById(R.id.btnAppBarRight);
        icLeft = layout.findViewById(R.id.icAppBarLeft);
        icRight = layout.findViewById(R.id.icAppBarRight);

        initDefaultState();
    }


    /**
     * Right area starts invisible and left visible until setRightButtonEnabled or
     * setLeftButtonEnabled change them.
     */
    private void initDefaultState() {
        if (constraintAppBarRight != null)
            constraintAppBarRight.setVisibility(View.INVISIBLE);
        if (constraintAppBarLeft != null)
            constraintAppBarLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showSubtitle when true and hideSubtitle when false.
     */
    public void setShowSubtitle(boolean show) {
        if (motionLayout != null)
            if (show) {
                motionLayout.transitionToEnd();
            } else {
                motionLayout.transitionToStart();
            }
    }

    public void hideSubtitle() {
        if (motionLayout != null)
            motionLayout.transitionToStart();
    }

    public void showSubtitle() {
        if (motionLayout != null)
            motionLayout.transitionToEnd();
    }


    public void setTitle(int title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    /**
     * Setting a subtitle also plays the transition to its end state, as showSubtitle does, even
     * for an empty string.
     */
    public void setSubtitle(int subTitle) {
        if (tvSubtitle != null)
            tvSubtitle.setText(subTitle);
        if (motionLayout != null) {
            motionLayout.transitionToEnd();
        }
    }

    public void setSubtitle(String subTitle) {
        if (tvSubtitle != null)
            tvSubtitle.setText(subTitle);
        if (motionLayout != null) {
            motionLayout.transitionToEnd();
        }
    }

    /**
     * Replaces any earlier listener; a null callback leaves the button clickable but doing
     * nothing.
     */
    public void setLeftButtonClickListener(ILeftButtonOutput callback) {
        if (btnLeft != null)
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.onLeftButtonClick();
                }
            });

    }

    /**
     * Callback run when the left button is tapped.
     */
    public interface ILeftButtonOutput {
        void onLeftButtonClick();
    }

    public void setRightButtonClickListener(IRightButtonOutput callback) {
        if (btnRight != null)
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.onRightButtonClick();
                }
            });

    }

    /**
     * Callback run when the right button is tapped.
     */
    public interface IRightButtonOutput {
        void onRightButtonClick();
    }


    /**
     * @param enabled   enabled or disabled layout
     * @param invisible invisible or gone
     */
    public void setLeftButtonEnabled(boolean enabled, int invisible) {
        // Returns without effect when built without attributes, since these views were never
        // looked up. Enabling always makes the area visible.
        if (constraintAppBarLeft == null || btnLeft == null) {
            return;
        }
        if (!enabled) {
            constraintAppBarLeft.setVisibility(invisible);
            btnLeft.setEnabled(false);
        } else {
            constraintAppBarLeft.setVisibility(View.VISIBLE);
            btnLeft.setEnabled(true);
        }
    }

    /**
     * @param enabled   enabled or disabled constraintAppBarRight
     * @param invisible invisible or gone
     */
    public void setRightButtonEnabled(boolean enabled, int invisible) {
        // Returns without effect when built without attributes; enabling always makes the area
        // visible, undoing the default invisible state.
        if (constraintAppBarRight == null || btnRight == null) {
            return;
        }
        if (!enabled) {
            constraintAppBarRight.setVisibility(invisible);
            btnRight.setEnabled(false);
        } else {
            constraintAppBarRight.setVisibility(View.VISIBLE);
            btnRight.setEnabled(true);
        }
    }

    /**
     * Sets the separate icon view, not the button's own image.
     */
    public void setLeftButtonIcon(int iconResId) {
        if (icLeft != null) {
            icLeft.setImageResource(iconResId);
        }
    }

    public void setRightButtonIcon(int iconResId) {
        if (icRight != null) {
            icRight.setImageResource(iconResId);
        }
    }
}
