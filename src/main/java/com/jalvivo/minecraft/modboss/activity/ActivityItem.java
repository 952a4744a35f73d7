/*
 * Shows one content item that arrives as a serialized JSON extra: its preview, description, tags
 * and info, plus buttons to download, import, share or delete it. Download and share both start by
 * asking for storage permission, and the request code (content or share image) decides what the
 * granted result downloads through DownloadViewModel. The download LiveData events come back to
 * onDownloadEvent, which moves the buttons between the download, progress and import states.
 * Favorite LiveData sets the starting state from whether the item's file is already on disk.
 * SubscriptionManager limits downloads, offering a paywall or a rewarded video once the limit is
 * reached.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.ads.AdMobRewardedVideo;
import com.jalvivo.minecraft.modboss.callback.RewardedCallback;
import com.jalvivo.minecraft.modboss.dialogs.PaywallDialog;
import com.jalvivo.minecraft.modboss.json.SerializableJSONObject;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.manager.NetworkManager;
import com.jalvivo.minecraft.modboss.manager.PermissionManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SocialManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;
import com.jalvivo.minecraft.modboss.ui.ItemInfo;
import com.jalvivo.minecraft.modboss.ui.ProgressView;
import com.jalvivo.minecraft.modboss.util.ApkUtil;
import com.jalvivo.minecraft.modboss.util.DialogUtil;
import com.jalvivo.minecraft.modboss.util.DownloadFileEvent;
import com.jalvivo.minecraft.modboss.util.FileUtil;
import com.jalvivo.minecraft.modboss.util.ImportUtil;
import com.jalvivo.minecraft.modboss.util.SkinUtil;
import com.jalvivo.minecraft.modboss.util.StringUtil;
import com.jalvivo.minecraft.modboss.util.ToastUtil;
import com.jalvivo.minecraft.modboss.util.UrlHelper;
import com.jalvivo.minecraft.modboss.viewmodel.CategoryViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.DownloadViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.FavoriteViewModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public class ActivityItem extends ActivityBase implements PermissionManager.InterfacePermission {

    /**
     * Intent extra key under which callers put a SerializableJSONObject holding the item; without
     * it onCreate finishes the activity.
     */
    public static final String ITEM_JSON = "ITEM_JSON";

    private DownloadViewModel mDownloadViewModel;
    private FavoriteViewModel mFavoriteViewModel;
    private CategoryViewModel mCategoryViewModel;
    private ContentViewModel mContentViewModel;

    ImageView ivPreview;
    ImageView ivBusy;
    ConstraintLayout mRewardProgressLayout;
    ConstraintLayout mDownloadLayout;
    TextView tvTags;
    ItemInfo mItemInfo;
    JsonItemContent mItem;
    AdMobRewardedVideo mAdMobRewardedVideo;
    Button btnDownload;
    Button btnVideo;
    Button btnImport;
    LinearLayout layoutShare;
    LinearLayout layoutDelete;
    CustomAppBar appBar;
    TextView tvDescription;
    ScrollView svDescription;
    TextView tvProgress;
    ProgressView progressView;
    /**
     * Set by the first back press during a running download and cleared 2000 ms later; a second
     * press inside that window cancels the download and leaves.
     */
    boolean exitPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        tvDescription = findViewById(R.id.tvDescription);
        svDescription = findViewById(R.id.svDescription);
        // The description stays hidden until setContentDescription receives non-empty text.
        if (null != tvDescription)  tvDescription.setVisibility(View.GONE);

        appBar = findViewById(R.id.itemAppBar);
        ivPreview = findViewById(R.id.ivPreview);
        mRewardProgressLayout = findViewById(R.id.layoutLoading);
        mItemInfo = new ItemInfo(findViewById(R.id.itemInfo));
        tvTags = findViewById(R.id.tvTags);
        ivBusy = findViewById(R.id.ivBusy);
        if (null != ivBusy) {
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(ivBusy.getContext());
            circularProgressDrawable.setColorSchemeColors(getColor(R.color.primary_green));
            circularProgressDrawable.setStrokeWidth(25.f);
            circularProgressDrawable.start();
            ivBusy.setImageDrawable(circularProgressDrawable);
        }
        mDownloadLayout = findViewById(R.id.rootDownloading);
        progressView = findViewById(R.id.progressView);
        tvProgress = findViewById(R.id.tvProgress);
        // ivBusy is reassigned here, so later uses, such as hiding it in setContentDescription,
        // refer to the description spinner, not the first one.
        ivBusy = findViewById(R.id.ivDescBusy);
        if (null != ivBusy) {
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(ivBusy.getContext());
            circularProgressDrawable.setColorSchemeColors(getColor(R.color.primary_green));
            circularProgressDrawable.setStrokeWidth(25.f);
            circularProgressDrawable.start();
            ivBusy.setImageDrawable(circularProgressDrawable);
        }
        btnDownload = findViewById(R.id.btnDownload);
        if (btnDownload != null) {
            btnDownload.setOnClickListener((view) -> onClickDownload());
        }
        btnImport = findViewById(R.id.btnImport);
        if (btnImport != null) {
            btnImport.setOnClickListener((view) -> onClickImport());
        }
        btnVideo = findViewById(R.id.btnVideo);
        if (btnVideo != null) {
            btnVideo.setOnClickListener((view) -> onClickVideo());
        }
        layoutDelete = findViewById(R.id.layoutDelete);
        layoutShare = findViewById(R.id.layoutShare);

        if (null != appBar)
            appBar.setLeftButtonClickListener(this::onBackPressed);
        if (null != layoutDelete) {
            layoutDelete.setOnClickListener((view) -> {
                // Removes the item from the library by id and closes the screen at once, without
                // confirmation.
                mContentViewModel.removeFromLibrary(mItem.getId());
                finish();
            });
        }
        if (null != layoutShare)
            layoutShare.setOnClickListener((view) -> {
                // Sharing needs the image on disk first, so it asks for storage permission with
                // the share request code; the grant arrives in onPermissionSuccessResult.
                PermissionManager.onAskStoragePermissions(this, DownloadViewModel.DOWNLOAD_IMAGE_SHARE);
            });

        if (null != getIntent()) {
            Serializable serializable = getIntent().getSerializableExtra(ITEM_JSON);
            if (null != serializable) {
                // The extra is cast straight to SerializableJSONObject, so callers must pass that
                // type under ITEM_JSON.
                SerializableJSONObject item = (SerializableJSONObject) serializable;
                mItem = new JsonItemContent(item.getJSONObject());

                if (null != appBar && null != mItem)
                    appBar.setTitle(mItem.getName());
                if (null != tvTags) tvTags.setVisibility(View.GONE);
                if (null != mItem) {
                    if (null != svDescription) {
                        if (!mItem.getDesc_link().isEmpty()) {
                            // A bare file name is turned into a type-scoped path, e.g. type "Mods"
                            // with link "x.txt" becomes "/mods/descriptions/x.txt"; a link already
                            // containing "/descriptions/" is used as given.
                            if (!mItem.getDesc_link().contains("/descriptions/")) {
                                FirebaseStorageManager.requestDataDescription(this, this::setContentDescription, "/" + mItem.getType().toLowerCase() + "/descriptions/" + mItem.getDesc_link());
                            } else {
                                FirebaseStorageManager.requestDataDescription(this, this::setContentDescription, mItem.getDesc_link());
                            }

                            svDescription.setVisibility(View.VISIBLE);
                        } else {
                            svDescription.setVisibility(View.GONE);
                        }
                    }
                    if (ivPreview != null)
                        FirebaseStorageManager.onLoadImageFromMaster(ivPreview.getContext(), mItem.getImageLink().split(",")[0], ivPreview);
                    if (null != mItemInfo) {
                        mItemInfo.setItem(mItem);
                    }
                }

                // Must run after mItem is set, because the favorite ViewModel factory is built
                // with the item.
                setViewModel();
                mAdMobRewardedVideo = new AdMobRewardedVideo();
                // The loading layout is shown while the rewarded ad is loading and hidden when the
                // callback reports false.
                mAdMobRewardedVideo.setProgressCallback(visible -> {
                    if (mRewardProgressLayout != null) {
                        mRewardProgressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
                // Returning here skips the finish() below, which runs only when there is no intent
                // or no item extra.
                return;
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen with the item name as detail, or an empty string when no item was
        // loaded.
        SessionManager.getInstance().setCurrentScreen(this, "ActivityItem", mItem != null ? mItem.getName() : "");
    }

    private void setViewModel() {
        mDownloadViewModel = new ViewModelProvider(ActivityItem.this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(DownloadViewModel.class);
        // Every download event, for content or for the shared image, is routed to onDownloadEvent
        // while this activity is alive.
        mDownloadViewModel.getDownloadLiveData().observe(this, this::onDownloadEvent);

        mFavoriteViewModel = new ViewModelProvider(ActivityItem.this, new FavoriteViewModel.FavoriteViewModelFactory(getApplication(), mItem)).get(FavoriteViewModel.class);
        // The favorite state drives which action button is shown at start and on each change.
        mFavoriteViewModel.getFavoriteLiveData().observe(this, this::setFavorite);

        mContentViewModel = ContentViewModel.get(this);

        mCategoryViewModel = CategoryViewModel.get(this);
        mCategoryViewModel.getCategories().observe(this, this::updateTags);
    }

    private void setFavorite(Boolean isFavorite) {
        if (mItem == null) return;

        // Only a favorite item whose file exists on disk shows Import; a non-favorite, a missing
        // file, or a finishing activity all fall back to Download.
        if (!isFavorite || isFinishing()) {
            setStateDownload();
        } else {
            File file = new File(FileUtil.getFilePath(this, mItem));
            if (file.exists()) {
                setStateImport();
            } else {
                setStateDownload();
            }
        }
    }

    private void setStateDownload() {
        // All four views are needed; if any is missing the buttons are left unchanged.
        if (btnImport == null || btnVideo == null || btnDownload == null || mDownloadLayout == null)
            return;

        btnImport.setVisibility(View.GONE);
        btnVideo.setVisibility(View.GONE);
        btnDownload.setVisibility(View.VISIBLE);
        mDownloadLayout.setVisibility(View.GONE);
    }

    private void setStateImport() {
        if (btnImport == null || btnVideo == null || btnDownload == null || mDownloadLayout == null)
            return;

        btnImport.setVisibility(View.VISIBLE);
        btnDownload.setVisibility(View.GONE);
        btnVideo.setVisibility(View.GONE);
        mDownloadLayout.setVisibility(View.GONE);
    }

    private void setStateProgress(int progress) {
        // Also needs the progress text and bar; if any view is missing, nothing changes.
        if (btnImport == null || btnVideo == null || btnDownload == null || mDownloadLayout == null || tvProgress == null || progressView == null)
            return;

        btnImport.setVisibility(View.GONE);
        btnDownload.setVisibility(View.GONE);
        btnVideo.setVisibility(View.GONE);
        mDownloadLayout.setVisibility(View.VISIBLE);
        // progress is a percentage; e.g. 45 shows the downloading text plus "%" and fills the bar
        // to 0.45.
        tvProgress.setText(getString(R.string.downloading, progress) + "%");
        progressView.setProgress(progress / 100f);
    }

    private void onClickVideo() {
        // Only a completed reward grants an extra download through SubscriptionManager; a failed
        // or dismissed ad changes nothing.
        mAdMobRewardedVideo.loadAd(this, new RewardedCallback() {
            @Override
            public void onCallback() {
                SubscriptionManager.getInstance().rewardAdDownload();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Called back by FirebaseStorageManager with the description text; empty text keeps the
     * description hidden, and the spinner is hidden either way.
     */
    private void setContentDescription(String text) {
        if (null != tvDescription) {
            if (!text.isEmpty()) {
                tvDescription.setText(text);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
        }
        if (null != ivBusy) ivBusy.setVisibility(View.GONE);
    }

    private void onClickDownload() {
        if (!SubscriptionManager.getInstance().allowDownload()) {
            // Limited Download
            if (new Random().nextInt(4) == 0) {
                PaywallDialog.getInstance().onShow(this);
            } else {
                DialogUtil.showErrorCallback(this, getString(R.string.download_limit_title) + ". " + getString(R.string.download_limit_text), () -> {
                    onClickVideo();
                });
            }
            return;
        }

        // The weak-connection warning is shown only when the device is online, and the download
        // still goes ahead to the permission request.
        if (mDownloadViewModel != null && mDownloadViewModel.isInternetConnectionWeak() && NetworkManager.isOnline(this)) {
            DialogUtil.showError(this, R.string.content_warning);
        }

        PermissionManager.onAskStoragePermissions(this, DownloadViewModel.DOWNLOAD_CONTENT);
    }

    private void onClickImport() {
        if (mItem == null) return;

        if (mItem.isSkin()) {
            // Skins are imported from a separate save name under the app path, while other items
            // use their downloaded file path.
            SkinUtil.onImportMinecraft(this, mItem, FileUtil.getPath(this) + SkinUtil.getSkinSaveName(mItem));
        } else {
            ImportUtil.onImportMinecraft(this, FileUtil.getFilePath(this, mItem));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array means the request was interrupted, so nothing is decided;
        // otherwise only the first result is checked.
        if (permissions.length == 0) return;

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionSuccessResult(requestCode);
        } else {
            if (PermissionManager.shouldShowStoragePermissionRationale(this)) {
                // The rationale dialog asks again with the same request code, so the retry ends in
                // the same download or share path.
                DialogUtil.showPermissionRationaleDialog(this, () -> PermissionManager.onAskStoragePermissions(this, requestCode));
            } else {
                DialogUtil.showError(this, R.string.access_denied_mess);
            }
        }
    }

    @Override
    public void onPermissionSuccessResult(int requestCode) {
        if (requestCode == DownloadViewModel.DOWNLOAD_CONTENT) {
            onStoragePermissionSuccess();
        } else if (requestCode == DownloadViewModel.DOWNLOAD_IMAGE_SHARE) {
            // Downloads the first image of the item into "/Download/", named from the image URL,
            // so the complete event can share it.
            mDownloadViewModel.onStartDownload(StringUtil.getFirstStringFromArray(mItem.getImageLink()), "/Download/", UrlHelper.getFileNameUrl(mItem.getImageLink()), DownloadViewModel.DOWNLOAD_IMAGE_SHARE);
        }
    }

    public void onStoragePermissionSuccess() {
        if (isFinishing()) return;

        // Content downloads are refused while Minecraft is not installed, because the file can
        // only be imported into it.
        if (!ApkUtil.isMinecraftInstalled(this)) {
            DialogUtil.showError(this, R.string.minecraft_not_installed);
            return;
        }

        if (mItem != null) {
            final String link = mItem.getFileLink();
            if (mDownloadViewModel != null) {
                // Saves under FileUtil.SAVE_PATH with the item's file name, the location that
                // setFavorite and cancelDownloadState later look up through FileUtil.getFilePath.
                mDownloadViewModel.onStartDownload(link, FileUtil.SAVE_PATH, FileUtil.getFileName(mItem), DownloadViewModel.DOWNLOAD_CONTENT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a download running, the first press only warns; the second within 2 seconds falls
        // through, cancels the download and closes the screen.
        if (mDownloadViewModel != null && mDownloadViewModel.isRunning() && !exitPressed) {
            ToastUtil.show(this, R.string.press_again_to_cancell);

            exitPressed = true;
            new Handler().postDelayed(() -> exitPressed = false, 2000);
        } else {
            if (mDownloadViewModel != null) {
                mDownloadViewModel.onCancelDownload();
            }
            super.onBackPressed();
        }
    }

    public void onDownloadEvent(DownloadFileEvent downloadEvent) {
        // status 1: download cancelled. Only a cancelled item file download (code 2) removes
        // the item's file.
        switch (downloadEvent.status) {
            // Cancelled events return here, so their type is never checked and onDownloadComplete
            // never sees status 1.
            case FirebaseStorageManager.STATUS_CANCELED:
                if (downloadEvent.requestCode == DownloadViewModel.DOWNLOAD_CONTENT) cancelDownloadState();
                return;
        }

        // type 1: finished, type 0: progress update
        switch (downloadEvent.type) {
            case 1:
                onDownloadComplete(downloadEvent);
                break;

            case 0:
                onDownloadProgress(downloadEvent);
                break;
        }
    }

    public void onDownloadProgress(DownloadFileEvent event) {
        switch (event.requestCode) {
            // Progress of the share image download is not shown; only content downloads switch to
            // the progress state.
            case DownloadViewModel.DOWNLOAD_IMAGE_SHARE:
                break;
            default:
                setStateProgress(event.progress);
                break;
        }
    }

    /**
     * Maps a tag to its category display name by exact match, or to an empty string when no
     * category matches, which updateTags then skips.
     */
    String getTranslate(String tag, ArrayList<JsonItemCategory> categories) {
        for (JsonItemCategory item : categories) {
            if (item.getTag().equals(tag)) {
                return item.getName();
            }
        }

        return new String();
    }

    void updateTags(ArrayList<JsonItemCategory> categories) {
        if (null == mItem || null == tvTags) return;

        // Pads the text with leading spaces, twice the length of the item_tags label plus 3; e.g.
        // a 5-character label gives 13 spaces.
        int prefixLen = getString(R.string.item_tags).length() * 2 + 3;
        String text = new String();

        for (int x = 0; x < prefixLen; x++) {
            text += " ";
        }

        // The first tag is added without a separator so that later tags can be joined with ", ".
        if (mItem.getTags().size() > 0) {
            String tag = getTranslate(mItem.getTags().get(0), categories);
            if (!tag.isEmpty()) {
                // Capitalizes only the first letter, e.g. "survival" becomes "Survival".
                text += tag.substring(0, 1).toUpperCase() + tag.substring(1);
            }
        }

        for (int x = 1; x < mItem.getTags().size(); x++) {
            String tag = getTranslate(mItem.getTags().get(x), categories);
            if (!tag.isEmpty()) {
                text += ", " + tag.substring(0, 1).toUpperCase() + tag.substring(1);
            }
        }

        tvTags.setText(text);
        tvTags.setVisibility(View.VISIBLE);
    }

    private void cancelDownloadState() {
        // deleteQuietly returns false when the file could not be deleted and also when no file
        // existed yet, so both cases show the toast.
        if (!FileUtils.deleteQuietly(new File(FileUtil.getFilePath(this, mItem)))) {
            ToastUtil.show(getApplicationContext(), R.string.error_remove_file);
        }
    }

    public void onDownloadComplete(@NonNull DownloadFileEvent event) {
        // A finishing activity ignores the event before it is counted in the session stats.
        if (isFinishing()) return;

        // Session stats: track downloads
        SessionManager.getInstance().incItemsDownloaded();


        if (event.status == FirebaseStorageManager.STATUS_SUCCESS) {
            // A success with no file shows a server error and returns early, so the download is
            // not counted in SubscriptionManager.
            if (null == event.file) {
                ToastUtil.show(this, R.string.file_server_error);
                return;
            }

            switch (event.requestCode) {
                case DownloadViewModel.DOWNLOAD_IMAGE_SHARE:
                    // The share text is the item name followed by a store link built from this
                    // app's package name.
                    SocialManager.onShareImage(this, event.file, mItem.getName() + "\nDownload it in the app \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    break;
                case DownloadViewModel.DOWNLOAD_CONTENT:
                    // After a content download the button switches to Import, and the item is
                    // added to the user's files.
                    setStateImport();
                    if (mFavoriteViewModel != null) mFavoriteViewModel.addContentToMyFiles();
                    DialogUtil.showMessage(this, R.string.dialog_title_ready, R.string.file_saved);
                    break;
            }

            // Counted against the download allowance after any successful download, the shared
            // image included.
            SubscriptionManager.getInstance().download();
        } else {
            // Status 1 (cancelled) is already handled in onDownloadEvent, so only codes above 1
            // show an error here: 4 for network, 3 for storage, and any other code for unknown.
            // A failed item file download (code 2) offers Download again.
            if (event.status > FirebaseStorageManager.STATUS_CANCELED) {
                // Only a failed content download resets the button to Download; a failed share
                // download only shows the error.
                if (event.requestCode == DownloadViewModel.DOWNLOAD_CONTENT) setStateDownload();
                switch (event.status) {
                    case FirebaseStorageManager.STATUS_NETWORK_ERROR:
                        DialogUtil.showError(this, R.string.file_network_error_description);
                        break;
                    case FirebaseStorageManager.STATUS_MEMORY_ERROR:
                        DialogUtil.showError(this, R.string.file_storage_error_description);
                        break;
                    default:
                        DialogUtil.showError(this, R.string.unknown_error);
                        break;
                }
            }
        }
    }
}
