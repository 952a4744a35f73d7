/*
 * Exercises the item screen: each test opens an item as a tap on its library row would, then
 * drives download, import, share, delete or the download limit. Files come from the sample bucket
 * or from a temporary folder set as the storage.root property. Helpers register a launcher
 * activity for the game's package in the shadow package manager, make a sparse 512 MiB file so a
 * download runs until cancelled, and read a dialog's text by fragment tag after idling the main
 * looper. item runs loadCatalogue, so the database holds the catalogue before any screen opens.
 */
package com.jalvivo.minecraft.modboss;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jalvivo.minecraft.modboss.activity.ActivityBase;
import com.jalvivo.minecraft.modboss.activity.ActivityItem;
import com.jalvivo.minecraft.modboss.ads.AdMobRewardedVideo;
import com.jalvivo.minecraft.modboss.callback.RewardedCallback;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.holder.ItemViewHolder;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.DialogUtil;
import com.jalvivo.minecraft.modboss.util.FileUtil;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.DownloadViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.FavoriteViewModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11, the item screen, and the download, import and share rules under it.
 */
public class ItemTest extends AppTest
{
    /**
     * Authority of the app's FileProvider; the import and share URIs must carry it.
     */
    private static final String AUTHORITY = "com.jalvivo.minecraft.modboss.provider";

    /**
     * Holds the large file or the empty storage root; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void phoneStorage() throws Exception
    {
        // Mounted storage for every test, because downloadAndImportFailuresShowTheirError sets
        // MEDIA_REMOVED and shadow state would otherwise not start mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static cache, which would still name the last test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Loads the catalogue, then looks the item up by type and name; an AssertionError naming it
     * fails the test when the database lacks it.
     */
    private JsonItemContent item(String type, String name) throws Exception
    {
        loadCatalogue();
        for (JsonItemContent item : new Database(app, Config.db_name).requestType(type)) {
            if (item.getName().equals(name)) return item;
        }
        throw new AssertionError(name);
    }

    /** Taps the item as the library's holder shows it and starts the screen it asks for. */
    private ActivityItem open(JsonItemContent item) throws Exception
    {
        // The row is inflated against a set-up ActivityBase and bound by ItemViewHolder, so the
        // tap sends the same intent the library does.
        View row = LayoutInflater.from(Robolectric.setupActivity(ActivityBase.class)).inflate(R.layout.item_content, null);
        new ItemViewHolder(row).setHolder(item);
        row.findViewById(R.id.rootLayout).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent the click started builds ActivityItem.
        ActivityItem activity = Robolectric.buildActivity(ActivityItem.class, intent).setup().get();
        // ViewModelProvider returns the view model the activity already holds; the factory is only
        // used if none exists.
        FavoriteViewModel favourite = new ViewModelProvider(activity, new FavoriteViewModel.FavoriteViewModelFactory(app, item)).get(FavoriteViewModel.class);
        // Waits until the favourite state has loaded before a test taps anything on the screen.
        assertTrue(runUntil(() -> favourite.getFavoriteLiveData().getValue() != null));
        return activity;
    }

    private void installMinecraft() throws Exception
    {
        // A MAIN and LAUNCHER filter on the package's main activity lets a launch intent for the
        // package resolve, as AppUtil.onOpenApp needs.
        ComponentName main = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Storage holding only a 512 MiB file at path, so its download runs until cancelled. */
    private void storageWithLargeFile(String path) throws Exception
    {
        File big = new File(temp.getRoot(), path);
        big.getParentFile().mkdirs();
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // setLength makes a sparse file of 512 << 20 = 536,870,912 bytes without writing them.
            sparse.setLength(512L << 20);
        }
        // storage.root then points at the temporary folder, where this file is the only one.
        System.setProperty("storage.root", temp.getRoot().getAbsolutePath());
    }

    private static String dialogText(FragmentActivity activity, String tag, int id)
    {
        // Idles first so a dialog shown through a posted fragment transaction is attached.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag; otherwise the text of the view with id inside the
        // dialog.
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static boolean shown(ActivityItem activity, int id)
    {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void downloadEndsInImportAndImportHandsTheSkinPackToMinecraft() throws Exception
    {
        installMinecraft();
        JsonItemContent skin = item("skins", "Forest Ranger");
        ActivityItem activity = open(skin);
        // Before a download only the download button shows.
        assertTrue(shown(activity, R.id.btnDownload));

        activity.findViewById(R.id.btnDownload).performClick();
        assertTrue(shown(activity, R.id.rootDownloading));
        // The tap swaps in the progress view at 0%.
        assertEquals("Downloading 0%", ((TextView) activity.findViewById(R.id.tvProgress)).getText().toString());

        // The download has ended once the import button shows and the progress view is hidden.
        assertTrue(runUntil(() -> shown(activity, R.id.btnImport)));
        assertFalse(shown(activity, R.id.rootDownloading));
        File file = new File(FileUtil.getFilePath(activity, skin));
        // The saved file must hold the same bytes as the bucket's forest_ranger.png.
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/bucket/skins/heroes/files/forest_ranger.png")),
                FileUtils.readFileToByteArray(file));
        assertEquals("The file is saved", dialogText(activity, "info_dialog", R.id.tvMessage));
        // The downloaded item now counts as my files content.
        assertTrue(FavoriteViewModel.isMyFilesContent(skin));

        activity.findViewById(R.id.btnImport).performClick();
        // Import starts the game's package with ACTION_VIEW and only the read-URI grant flag.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mojang.minecraftpe", launch.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, launch.getFlags());
        assertEquals(AUTHORITY, launch.getData().getAuthority());
        // The URI's last segment joins the folder and skin names: heroes and forest_ranger give
        // heroes_forest_ranger.mcpack.
        assertEquals("heroes_forest_ranger.mcpack", launch.getData().getLastPathSegment());

        // The mcpack is a zip holding the skin image, a manifest whose first module is a
        // skin_pack, and skins.json naming the image as its texture.
        try (ZipFile pack = new ZipFile(new File(FileUtil.getPath(activity), "heroes_forest_ranger.mcpack"))) {
            assertArrayEquals(FileUtils.readFileToByteArray(file),
                    IOUtils.toByteArray(pack.getInputStream(pack.getEntry("heroes_forest_ranger.png"))));
            JSONObject manifest = new JSONObject(IOUtils.toString(pack.getInputStream(pack.getEntry("manifest.json")), "UTF-8"));
            assertEquals("skin_pack", manifest.getJSONArray("modules").getJSONObject(0).getString("type"));
            JSONObject skins = new JSONObject(IOUtils.toString(pack.getInputStream(pack.getEntry("skins.json")), "UTF-8"));
            assertEquals("heroes_forest_ranger.png", skins.getJSONArray("skins").getJSONObject(0).getString("texture"));
        }

        // without its skin image, no pack goes to Minecraft
        assertTrue(file.delete());
        activity.findViewById(R.id.btnImport).performClick();
        // No activity starts without the skin image.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is read after idling, once the posted toast has run.
        assertEquals("Error generate mcpack file, try to download skin again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFirstImageThroughTheFileProvider() throws Exception
    {
        // The FileProvider is created from the manifest's provider info with its meta-data, so the
        // content resolver can open URIs of AUTHORITY.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA));
        JsonItemContent mod = item("mods", "Furniture Plus");
        ActivityItem activity = open(mod);
        activity.findViewById(R.id.layoutShare).performClick();

        // The share sends its chooser asynchronously, so the test waits for it to be started.
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The item's name is the first line of the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Furniture Plus\n"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, image.getAuthority());
        // The streamed URI opens to the bytes of the mod's first image, furniture_plus_1.png.
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/bucket/mods/images/furniture_plus_1.png")),
                IOUtils.toByteArray(app.getContentResolver().openInputStream(image)));

        // storage permission granted in the system dialog goes on with the share
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A second chooser shows the share ran again after the grant.
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void cancellingAShareKeepsTheDownloadedItem() throws Exception
    {
        JsonItemContent skin = item("skins", "Forest Ranger");
        // The large file sits at the skin's image path, so the share's image download keeps
        // running.
        storageWithLargeFile("skins/heroes/images/forest_ranger.png");
        ActivityItem activity = open(skin);
        File file = new File(FileUtil.getFilePath(activity, skin));
        // Written before the share, as an item file from an earlier download.
        FileUtils.writeStringToFile(file, "downloaded before", "UTF-8");
        DownloadViewModel download = new ViewModelProvider(activity).get(DownloadViewModel.class);

        activity.findViewById(R.id.layoutShare).performClick();
        // The share started a download.
        assertTrue(download.isRunning());
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Status 1 is the end of a cancelled download, read once the download's final event has
        // been posted.
        assertTrue(runUntil(() -> download.getDownloadLiveData().getValue().status == 1));
        // The cancel left the earlier item file in place.
        assertTrue(file.exists());
    }

    @Test
    public void errorAndInfoDialogsKeepTheirTextsThroughTwoRotations() throws Exception
    {
        // recreate rebuilds the activity twice; the dialogs found by tag afterwards still show
        // their message and title texts.
        ActivityController<ActivityBase> screen = Robolectric.buildActivity(ActivityBase.class).setup();
        DialogUtil.showError(screen.get(), R.string.minecraft_not_installed);
        DialogUtil.showMessage(screen.get(), R.string.dialog_title_ready, R.string.file_saved);
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        screen.recreate();
        assertEquals("Minecraft is not installed", dialogText(screen.get(), "error_dialog", R.id.tvMessage));
        assertEquals("The file is saved", dialogText(screen.get(), "info_dialog", R.id.tvMessage));
        assertEquals(app.getString(R.string.dialog_title_ready), dialogText(screen.get(), "info_dialog", R.id.tvTitle));
    }

    @Test
    public void deleteRemovesTheItemFromTheLibrary() throws Exception
    {
        JsonItemContent skin = item("skins", "Snow Fox");
        // Liking the skin first puts it in the library, so delete has something to remove.
        new ContentViewModel(app).setLike(skin, null);
        ActivityItem activity = open(skin);
        assertTrue(ContentViewModel.readFavourites().containsKey(skin.getId()));

        activity.findViewById(R.id.layoutDelete).performClick();
        // Delete finishes the screen and takes the skin out of favourites.
        assertTrue(activity.isFinishing());
        assertFalse(ContentViewModel.readFavourites().containsKey(skin.getId()));
    }

    @Test
    public void pastTheLimitTheRewardedVideoGrantsDownloads() throws Exception
    {
        installMinecraft();
        // Three downloads spend the allowance before the screen opens.
        for (int i = 0; i < 3; i++) SubscriptionManager.getInstance().download();
        assertFalse(SubscriptionManager.getInstance().allowDownload());
        ActivityItem activity = open(item("skins", "Forest Ranger"));

        // A quarter of the refused taps show the paywall instead of the limit message.
        Fragment limit = null;
        // Up to 40 taps; a paywall is dismissed before the next tap, and the loop stops once the
        // limit dialog is found.
        for (int i = 0; i < 40 && limit == null; i++) {
            activity.findViewById(R.id.btnDownload).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment paywall = activity.getSupportFragmentManager().findFragmentByTag("fragment_paywall");
            if (paywall != null) { ((DialogFragment) paywall).dismiss(); shadowOf(Looper.getMainLooper()).idle(); }
            limit = activity.getSupportFragmentManager().findFragmentByTag("error_dialog");
        }
        // No refused tap started a download.
        assertFalse(shown(activity, R.id.rootDownloading));
        assertEquals("Download limit reached. Watch a video to get one more download",
                dialogText(activity, "error_dialog", R.id.tvMessage));

        // OK on the limit dialog starts the rewarded video, which grants a download.
        limit.getView().findViewById(R.id.btnOK).performClick();
        assertTrue(runUntil(() -> SubscriptionManager.getInstance().allowDownload()));
        // The limit dialog is gone once the reward came.
        assertNull(dialogText(activity, "error_dialog", R.id.tvMessage));
        activity.findViewById(R.id.btnDownload).performClick();
        // With the granted download the next tap starts downloading.
        assertTrue(shown(activity, R.id.rootDownloading));

        // a rewarded user is told of no failure when the ad closes
        int[] rewardsAndFailures = {0, 0};
        // Loading an ad straight through AdMobRewardedVideo: the counts must show one reward and
        // no failure.
        new AdMobRewardedVideo().loadAd(activity, new RewardedCallback() {
            @Override
            public void onCallback() { rewardsAndFailures[0]++; }

            @Override
            public void onFailure() { rewardsAndFailures[1]++; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 0}, rewardsAndFailures);
    }

    @Test
    public void aSecondBackCancelsARunningDownload() throws Exception
    {
        installMinecraft();
        JsonItemContent skin = item("skins", "Forest Ranger");
        // The large file at the skin's file path keeps this download running until cancelled.
        storageWithLargeFile("skins/heroes/files/forest_ranger.png");
        ActivityItem activity = open(skin);
        DownloadViewModel download = new ViewModelProvider(activity).get(DownloadViewModel.class);

        activity.findViewById(R.id.btnDownload).performClick();
        assertTrue(download.isRunning());
        // Sharing while the download runs is refused with the already-downloading toast checked at
        // the end.
        activity.findViewById(R.id.layoutShare).performClick();
        activity.onBackPressed();
        // Only the tasks queued so far: idling would also run the download's steady progress events.
        for (int i = 0; i < 200000 && !ShadowToast.showedToast("Press back again to cancel the download"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The first back only warns: the screen stays and the download keeps running.
        assertTrue(ShadowToast.showedToast("Press back again to cancel the download"));
        assertFalse(activity.isFinishing());
        assertTrue(download.isRunning());
        activity.onBackPressed();
        // The second back finishes the screen and stops the download.
        assertTrue(activity.isFinishing());
        assertFalse(download.isRunning());

        File file = new File(FileUtil.getFilePath(activity, skin));
        // The partial file is deleted after the cancel.
        assertTrue(runUntil(() -> !file.exists()));
        assertTrue(ShadowToast.showedToast("The file is already downloading"));
    }

    @Test
    public void downloadAndImportFailuresShowTheirError() throws Exception
    {
        JsonItemContent skin = item("skins", "Forest Ranger");
        ActivityItem noGame = open(skin);
        // Without the game installed the tap shows an error and starts no download.
        noGame.findViewById(R.id.btnDownload).performClick();
        assertEquals("Minecraft is not installed", dialogText(noGame, "error_dialog", R.id.tvMessage));
        assertFalse(shown(noGame, R.id.rootDownloading));

        installMinecraft();
        // An empty temporary root has no file for the skin.
        System.setProperty("storage.root", temp.getRoot().getAbsolutePath());
        ActivityItem missing = open(skin);
        missing.findViewById(R.id.btnDownload).performClick();
        assertTrue(runUntil(() -> missing.getSupportFragmentManager().findFragmentByTag("error_dialog") != null));
        // The missing file ends in the unknown error, with the download button back and the
        // progress view hidden.
        assertEquals("Unknown error", dialogText(missing, "error_dialog", R.id.tvMessage));
        assertTrue(shown(missing, R.id.btnDownload));
        assertFalse(shown(missing, R.id.rootDownloading));

        // Removed external storage gives the storage error even with the bucket back as root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        System.setProperty("storage.root", new File("stubs/bucket").getAbsolutePath());
        ActivityItem full = open(skin);
        full.findViewById(R.id.btnDownload).performClick();
        assertEquals("Not enough free storage", dialogText(full, "error_dialog", R.id.tvMessage));

        // With no active network the tap shows the network error.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityItem offline = open(skin);
        offline.findViewById(R.id.btnDownload).performClick();
        assertEquals("Network error. Check your connection and try again.", dialogText(offline, "error_dialog", R.id.tvMessage));
    }
}
