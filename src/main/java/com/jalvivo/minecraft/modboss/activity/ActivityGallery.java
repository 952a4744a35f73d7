/*
 * Shows a swipeable gallery of content items, chosen by a tag or a key passed in the launching
 * intent, and lets the user like or dislike the current item. onCreate builds a GalleryViewModel
 * from whichever extra is present, wires up the pager, the description area and the like and
 * dislike buttons, then observes the model's index so that each change runs updateCard. The tag
 * line needs both the current item and the category list, so updateTags runs from the category
 * observer and again from updateCard once categories have arrived. Like and dislike both first
 * pass a free-watch check; when it fails, checkWatch offers an interstitial ad or a paywall.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.adapter.AdapterSlider;
import com.jalvivo.minecraft.modboss.ads.AdMobInterstitial;
import com.jalvivo.minecraft.modboss.dialogs.PaywallDialog;
import com.jalvivo.minecraft.modboss.fragment.FragmentGalleryRated;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.manager.WatchManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;
import com.jalvivo.minecraft.modboss.ui.GalleryViewPager;
import com.jalvivo.minecraft.modboss.ui.ItemInfo;
import com.jalvivo.minecraft.modboss.util.DialogUtil;
import com.jalvivo.minecraft.modboss.viewmodel.CategoryViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.GalleryViewModel;

import java.util.ArrayList;

public class ActivityGallery extends AppCompatActivity {
    /**
     * Intent extra names. GALLERY_TAG is checked before GALLERY_KEY, and if neither is present the
     * activity finishes at once.
     */
    public static final String GALLERY_TAG = "GALLERY_TAGS";
    public static final String GALLERY_KEY = "GALLERY_KEY";
    public static final String GALLERY_TITLE = "GALLERY_TITLE";

    CustomAppBar appBar;
    GalleryViewModel mGalleryViewModel;
    GalleryViewPager mViewPager;
    String mTitle;
    String mKey;
    /**
     * Stays null when opened by key. It is passed to setLike, and onResume falls back to it for
     * the screen name only when mKey is null.
     */
    String mTag = null;
    ScrollView svDescription;
    TextView tvDescription;
    TextView tvName;
    TextView mTags;
    FragmentGalleryRated fragRated;

    JsonItemContent mItem;
    ItemInfo mItemInfo;
    LottieAnimationView mLikeAnim;
    LottieAnimationView mDislikeAnim;
    ImageView ivDescBusy;
    ConstraintLayout btnLike;
    ConstraintLayout btnDislike;
    ConstraintLayout mLayoutLoading;

    CategoryViewModel mCategoryViewModel;
    ArrayList<JsonItemCategory> mCategories;
    ContentViewModel mContentViewModel;

    /**
     * Set by updateIcons: true when the current item is already liked or disliked. While it is
     * false, a like or dislike also calls SubscriptionManager.watch.
     */
    boolean mWatched = false;
    /**
     * Read from preferences with a default of true and cleared on the first like, so the
     * first-like dialog appears at most once across launches.
     */
    boolean firstLike;
    final String FIRST_LIKE_KEY = "first_like";
    /**
     * Lottie frames that show the settled liked and disliked states; frame 0 is the neutral state.
     */
    final int likedFrame = 30;
    final int dislikedFrame = 29;
    AdMobInterstitial mInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        appBar = findViewById(R.id.galleryAppBar);

        ImageView progress = findViewById(R.id.ivVideoBusy);
        if (progress != null) {
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(progress.getContext());
            circularProgressDrawable.setColorSchemeColors(getColor(R.color.primary_green));
            circularProgressDrawable.setStrokeWidth(25f);
            circularProgressDrawable.start();
            progress.setImageDrawable(circularProgressDrawable);
        }

        fragRated = new FragmentGalleryRated();
        mItemInfo = new ItemInfo(findViewById(R.id.itemInfo));
        mLayoutLoading = findViewById(R.id.layoutLoading);

        mInterstitial = new AdMobInterstitial();
        // While the interstitial reports progress, the full-screen loading overlay is shown, and
        // it is hidden again when the interstitial reports done.
        mInterstitial.setProgressCallback(show -> mLayoutLoading.setVisibility(show ? View.VISIBLE : View.GONE));
        mTags = findViewById(R.id.tvTags);

        firstLike = SharedPreferencesManager.getInstance().getBoolean(FIRST_LIKE_KEY, true);

        // The view model's third factory argument selects the mode: true when built from a tag,
        // false when built from a key.
        if (getIntent() != null) {
            if (getIntent().getStringExtra(GALLERY_TAG) != null) {
                mTag = getIntent().getStringExtra(GALLERY_TAG);

                GalleryViewModel.GalleryViewModelFactory factory = new GalleryViewModel.GalleryViewModelFactory(this.getApplication(), mTag, true);
                mGalleryViewModel = new ViewModelProvider(this, factory).get(GalleryViewModel.class);
            }
            else if (getIntent().getStringExtra(GALLERY_KEY) != null) {
                mKey = getIntent().getStringExtra(GALLERY_KEY);

                GalleryViewModel.GalleryViewModelFactory factory = new GalleryViewModel.GalleryViewModelFactory(this.getApplication(), mKey, false);
                mGalleryViewModel = new ViewModelProvider(this, factory).get(GalleryViewModel.class);

                // The rated-overlay check and the compilation-watch count apply only in key mode.
                checkRated(mKey);

                SessionManager.getInstance().watchGalleryCompilation();
            }
            else {
                // Returning here matters, because the code below dereferences mGalleryViewModel
                // without a null check.
                finish();
                return;
            }

            if (getIntent().getStringExtra(GALLERY_TITLE) != null) {
                mTitle = getIntent().getStringExtra(GALLERY_TITLE);
                initAppBar(mTitle);
            }
        }
        else {
            finish();
            return;
        }

        mContentViewModel = ContentViewModel.get(this);

        mCategoryViewModel = CategoryViewModel.get(this);
        // Categories may arrive after the first card is shown; each delivery rebuilds the tag line
        // for the current item.
        mCategoryViewModel.getCategories().observe(this, categories -> {
            updateTags(categories);
        });


        tvDescription = findViewById(R.id.tvDescription);
        svDescription = findViewById(R.id.svDescription);

        if (tvDescription != null)
            tvDescription.setVisibility(View.GONE);
        tvName = findViewById(R.id.tvName);

        mLikeAnim = findViewById(R.id.animLike);
        mDislikeAnim = findViewById(R.id.animDislike);

        // The pager adapter gets the view model's item list, so pager position and model index
        // refer to the same items.
        AdapterSlider sliderAdapter = new AdapterSlider(mGalleryViewModel.getItems());

        mViewPager = findViewById(R.id.galleryViewPager);
        if (mViewPager != null) {
            mViewPager.setAdapter(sliderAdapter);
            mViewPager.setClipToPadding(false);
            mViewPager.setClipChildren(false);
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setScrollDurationFactor(10);
        }

        ivDescBusy = findViewById(R.id.ivDescBusy);
        if (ivDescBusy != null) {
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(ivDescBusy.getContext());
            circularProgressDrawable.setColorSchemeColors(getColor(R.color.primary_green));
            circularProgressDrawable.setStrokeWidth(25f);
            circularProgressDrawable.start();
            ivDescBusy.setImageDrawable(circularProgressDrawable);
        }

        btnLike = findViewById(R.id.layoutLike);
        if (btnLike != null) {
            btnLike.setOnClickListener(v -> {
                // Records the like for the item on screen, then advances the model; the index
                // observer then loads the next card.
                if (SubscriptionManager.getInstance().allowFreeWatch()) {
                    mContentViewModel.setLike(mItem, mTag);
                    SessionManager.getInstance().incLikes();

                    // Only the very first like ever triggers the dialog, and the flag is written
                    // to preferences before the dialog is shown.
                    if (firstLike) {
                        firstLike = false;
                        SharedPreferencesManager.getInstance().putBoolean(FIRST_LIKE_KEY, false);
                        DialogUtil.showFirstLike(this, mItem);
                    }

                    mGalleryViewModel.next();

                    if (!mWatched)
                        SubscriptionManager.getInstance().watch(this);

                    // Disables both buttons until the like animation ends, then updateIcons
                    // re-enables them.
                    handleLikeBtn();
                }
                else {
                    // Free watching is not allowed, so the like is not recorded; the user is
                    // offered an ad or the paywall instead.
                    checkWatch();
                }
            });
        }

        btnDislike = findViewById(R.id.layoutDislike);

        if (btnDislike != null) {
            btnDislike.setOnClickListener(v -> {
                if (SubscriptionManager.getInstance().allowFreeWatch()) {
                    mContentViewModel.setDislike(mItem);
                    SessionManager.getInstance().incDislikes();

                    mGalleryViewModel.next();

                    if (!mWatched)
                        SubscriptionManager.getInstance().watch(this);

                    handleDislikeBtn();
                }
                else {
                    checkWatch();
                }
            });
        }

        // If free watching is already used up when the screen opens, the ad or paywall prompt
        // appears immediately.
        if (!SubscriptionManager.getInstance().allowFreeWatch()) {
            checkWatch();
        }

        // Shows the starting card before the observer is attached; the index LiveData must already
        // hold a value, since it is unboxed to int.
        updateCard(mGalleryViewModel.getIndexLiveData().getValue());

        // Must run after updateCard so that mItem is set and the like/dislike frames match that
        // item.
        updateIcons();

        mGalleryViewModel.getIndexLiveData().observe(this, i -> {
            updateCard(i);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The third argument identifies the gallery: the key when one was given, otherwise the
        // tag.
        SessionManager.getInstance().setCurrentScreen(this, "ActivityGalley", (mKey == null) ? mTag : mKey);
    }

    private void initAppBar(String title) {
        if (appBar != null) {
            if (title != null)
                appBar.setTitle(title);
            appBar.setLeftButtonClickListener(() -> onBackPressed());
            appBar.setRightButtonEnabled(false, View.INVISIBLE);
        }
    }

    /**
     * Prefers an interstitial ad when SubscriptionManager allows one, and credits the ad watch
     * only from the ad's completion callback; otherwise the paywall dialog is shown.
     */
    void checkWatch() {
        if (SubscriptionManager.getInstance().allowAdWatch(this)) {
            mInterstitial.onShowAd(this, () -> {
                SubscriptionManager.getInstance().rewardAdWatch();
            });
        }
        else {
            PaywallDialog.getInstance().onShow(this);
        }
    }

    /**
     * Each call counts one content view, moves the pager to the index and loads that item. If the
     * index has no item, mItem becomes null and the other views keep their previous content.
     */
    void updateCard(int index) {
        SessionManager.getInstance().incContentViewed();

        if (mViewPager != null)
            mViewPager.setCurrentItem(index);
        mItem = mGalleryViewModel.getItem(index);

        if (mItem != null) {
            if (mItemInfo != null)
                mItemInfo.setItem(mItem);

            if (tvName != null)
                tvName.setText(mItem.getName());

            // Tags and description are hidden while the new item loads; updateTags and
            // setContentDescription show them again.
            if (mTags != null)
                mTags.setVisibility(View.GONE);

            if (tvDescription != null)
                tvDescription.setVisibility(View.GONE);
            if (ivDescBusy != null)
                ivDescBusy.setVisibility(View.VISIBLE);
            if (svDescription != null) {
                // A bare file name is placed under the item type's descriptions folder: type
                // "Mods" with link "a.txt" requests "/mods/descriptions/a.txt". A link that
                // already contains "/descriptions/" is used as it is. An empty link hides the
                // whole description area.
                if (!mItem.getDesc_link().isEmpty()) {
                    if (!mItem.getDesc_link().contains("/descriptions/")) {
                        FirebaseStorageManager.requestDataDescription(this, this::setContentDescription, "/" + mItem.getType().toLowerCase() + "/descriptions/" + mItem.getDesc_link());
                    } else {
                        FirebaseStorageManager.requestDataDescription(this, this::setContentDescription, mItem.getDesc_link());
                    }

                    // The scroll area appears at once, with the spinner inside it, until the
                    // description text arrives.
                    svDescription.setVisibility(View.VISIBLE);
                }
                else {
                    svDescription.setVisibility(View.GONE);
                }
            }

            // The argument is not used; this only refreshes the tags when categories have already
            // been loaded.
            updateTags(mItem);
        }
    }

    private void checkRated(String key) {
        // The rated overlay is added only for a non-empty key that WatchManager reports as
        // watched.
        if (!key.isEmpty() && WatchManager.isWatched(key)) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragRoot, fragRated);
            transaction.commit();
        }
    }

    /**
     * Receives the loaded description. Empty data keeps the text hidden, and the spinner is hidden
     * in both cases. Nothing changes unless both views exist.
     */
    private void setContentDescription(String data) {

        if (tvDescription != null && ivDescBusy != null) {
            if (!data.isEmpty()) {
                tvDescription.setText(data);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            ivDescBusy.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables both buttons and sets the animations to the frames matching the stored like or
     * dislike state, which also decides mWatched.
     */
    private void updateIcons() {
        if (btnLike != null)
            btnLike.setClickable(true);

        if (btnDislike != null)
            btnDislike.setClickable(true);

        if (mItem != null && mLikeAnim != null && mDislikeAnim != null) {
            if (mContentViewModel.isLikedItem(mItem.getId())) {
                mLikeAnim.setFrame(likedFrame);
                mDislikeAnim.setFrame(0);
                mWatched = true;
            }
            else if (mContentViewModel.isDislikedItem(mItem.getId())) {
                mLikeAnim.setFrame(0);
                mDislikeAnim.setFrame(dislikedFrame);
                mWatched = true;
            }
            else {
                mLikeAnim.setFrame(0);
                mDislikeAnim.setFrame(0);
                mWatched = false;
            }
        }
    }

    /**
     * Resets both animations to neutral and blocks both buttons while the dislike animation plays;
     * at the end, updateIcons restores the frames from the stored state.
     */
    private void handleDislikeBtn() {
        if (mLikeAnim != null && mDislikeAnim != null && btnLike != null && btnDislike != null) {
            mLikeAnim.setFrame(0);
            mDislikeAnim.setFrame(0);
            btnLike.setClickable(false);
            btnDislike.setClickable(false);
            mDislikeAnim.playAnimation();
            mDislikeAnim.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    updateIcons();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                }
            });
        }
    }

    /**
     * Same sequence as handleDislikeBtn, but it plays the like animation.
     */
    private void handleLikeBtn() {
        if (mLikeAnim != null && mDislikeAnim != null && btnLike != null && btnDislike != null) {
            mLikeAnim.setFrame(0);
            mDislikeAnim.setFrame(0);
            btnLike.setClickable(false);
            btnDislike.setClickable(false);
            mLikeAnim.playAnimation();
            mLikeAnim.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    updateIcons();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                }
            });
        }
    }

    /**
     * Removes the rated overlay and, in key mode, clears the watched mark for the key, so that
     * checkRated will not add the overlay again for it.
     */
    public void hideFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.remove(fragRated);
        transaction.commit();

        if (mKey != null)
            WatchManager.resetWatched(mKey);
    }

    /**
     * Linear search of the categories for a matching tag. It returns that category's name, or an
     * empty string when none matches. The list must not be null.
     */
    String getTranslate(String tag, ArrayList<JsonItemCategory> categories) {
        for (JsonItemCategory item : categories) {
            if (item.getTag().equals(tag)) {
                return item.getName();
            }
        }

        return new String();
    }

    /**
     * Stores the categories so updateCard can rebuild tags later, then writes the current item's
     * translated tags as one comma-separated line.
     */
    void updateTags(ArrayList<JsonItemCategory> categories) {
        mCategories = categories;

        if (mItem != null) {
            // The padding grows with the label's length: a 5-character label gives 5 * 2 + 3 = 13
            // spaces.
            int paddingLength = getString(R.string.item_tags).length() * 2 + 3;
            String content = new String();

            // leading padding leaves room for the tags label drawn over the text
            for (int i = 0; i < paddingLength; i++) {
                content += " ";
            }

            // The first tag goes in without a separator, and its first letter is upper-cased. A
            // tag with no matching category adds nothing.
            if (mItem.getTags().size() > 0) {
                String tag = getTranslate(mItem.getTags().get(0), categories);
                if (!tag.isEmpty())
                    content += tag.substring(0, 1).toUpperCase() + tag.substring(1);
            }

            // The remaining tags follow, each after ", " and with its first letter upper-cased.
            for (int i = 1; i < mItem.getTags().size(); i++) {
                String tag = getTranslate(mItem.getTags().get(i), categories);
                if (!tag.isEmpty())
                    content += ", " + tag.substring(0, 1).toUpperCase() + tag.substring(1);
            }

            mTags.setText(content);
            mTags.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the session that the gallery is closing before the default back handling finishes
        // the activity.
        SessionManager.getInstance().closeGallery();
        super.onBackPressed();
    }

    void updateTags(JsonItemContent item) {
        if (mCategories != null) {
            updateTags(mCategories);
        }
    }
}
