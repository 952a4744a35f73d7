/*
 * Exercises FirebaseStorageManager's three-layer lookup for JSON arrays and descriptions. The
 * layers are an in-memory copy reached through CacheManager, a file copy in app storage named
 * after the request with an .out suffix, and a remote object read from a folder whose path is put
 * in the storage.root system property. Each test writes remote files with chosen modification
 * times, then uses the request and needsUpdate helpers, which wait for the asynchronous callback,
 * to see which layer answered. forgetCachedJson drops the memory layer between steps so that later
 * calls fall through to the file and remote layers.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalvivo.minecraft.modboss.AppTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FirebaseStorageManager's memory, file and remote layers, on a bucket the test writes. */
public class StorageCacheTest extends AppTest
{
    /**
     * A fresh temporary folder for each test acts as the remote bucket, so tests never see each
     * other's files.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @Before
    public void ownBucket()
    {
        // Set before every test so that the storage layer reads this test's folder.
        System.setProperty("storage.root", bucket.getRoot().getAbsolutePath());
    }

    /**
     * Writes text at a bucket path and sets its modification time; the storage layer compares that
     * time with the file copy to decide whether an update is needed.
     */
    void remote(String path, String text, long updated) throws Exception
    {
        File file = new File(bucket.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(updated);
    }

    String request(String name) throws Exception
    {
        // The single-element array lets the lambda store its result, and null means no answer has
        // arrived yet.
        JSONArray[] got = {null};
        FirebaseStorageManager.requestDataArray(app, array -> got[0] = array, name);
        // Fails the test if the callback never arrives within runUntil's wait.
        assertTrue(runUntil(() -> got[0] != null));
        return got[0].toString();
    }

    boolean needsUpdate(String name) throws Exception
    {
        Boolean[] got = {null};
        FirebaseStorageManager.checkNeedUpdateJson(app, result -> got[0] = result, name);
        assertTrue(runUntil(() -> got[0] != null));
        return got[0];
    }

    @Test
    public void memoryThenFileThenRemote() throws Exception
    {
        // Nothing is cached at first, so an update is needed and the remote [1] is fetched,
        // written to things.json.out and kept in memory under /json/things.json.
        remote("json/things.json", "[1]", 1_000_000_000L);
        assertTrue(needsUpdate("things.json"));
        assertEquals("[1]", request("things.json"));
        assertTrue(app.getFileStreamPath("things.json.out").isFile());
        assertEquals("[1]", CacheManager.getArray("/json/things.json").toString());

        // The memory copy answers at once, whatever the remote holds, under any case of the name.
        remote("json/things.json", "[2]", 2_000_000_000L);
        // "Things.json" differs only in case, yet it hits the memory copy and reports no update
        // even though the remote is newer.
        assertFalse(needsUpdate("Things.json"));
        String[] now = {null};
        // No wait is needed here, because the memory layer calls back before requestDataArray
        // returns.
        FirebaseStorageManager.requestDataArray(app, array -> now[0] = array.toString(), "Things.json");
        assertEquals("[1]", now[0]);

        // Without it, the file copy is compared with the remote's update time.
        forgetCachedJson();
        // The remote time of 2_000_000_000 is later than that of the copy fetched first, so an
        // update is needed and [2] replaces the file copy.
        assertTrue(needsUpdate("things.json"));
        assertEquals("[2]", request("things.json"));
        forgetCachedJson();
        // The remote content changes to [3] but keeps the update time already fetched, so no
        // update is reported and [2] is still served.
        remote("json/things.json", "[3]", 2_000_000_000L);
        assertFalse(needsUpdate("things.json"));
        assertEquals("[2]", request("things.json"));

        // Offline, the file copy is served.
        forgetCachedJson();
        remote("json/things.json", "[4]", 3_000_000_000L);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, needsUpdate answers false and the file copy [2] is served
        // although the remote is newer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(needsUpdate("things.json"));
        assertEquals("[2]", request("things.json"));
    }

    @Test
    public void badOrMissingRemoteDataFallsBack() throws Exception
    {
        // Unparseable remote text yields an empty array, and neither a file copy nor a memory copy
        // is kept.
        remote("json/broken.json", "{not json", 1_000_000_000L);
        assertEquals("[]", request("broken.json"));
        assertFalse(app.getFileStreamPath("broken.json.out").exists());
        assertNull(CacheManager.getArray("/json/broken.json"));

        // A valid body of about a megabyte, an empty array padded with spaces, comes back as [].
        remote("json/big.json", "[" + new String(new char[1024 * 1024]).replace('\0', ' ') + "]", 1_000_000_000L);
        assertEquals("[]", request("big.json"));

        // Nothing cached and nothing remote: a message, and no answer.
        boolean[] answered = {false};
        // With no copy in any layer the callback is never called, and a toast is shown instead.
        FirebaseStorageManager.requestDataArray(app, array -> answered[0] = true, "gone.json");
        assertTrue(runUntil(() -> ShadowToast.getLatestToast() != null));
        assertFalse(answered[0]);
        // A name with no copy anywhere still reports that an update is needed.
        assertTrue(needsUpdate("gone.json"));

        // A cached copy outlives its remote.
        remote("json/kept.json", "[5]", 1_000_000_000L);
        assertEquals("[5]", request("kept.json"));
        forgetCachedJson();
        // The remote is deleted after a fetch: needsUpdate still says true, yet the request falls
        // back to the file copy [5].
        assertTrue(new File(bucket.getRoot(), "json/kept.json").delete());
        assertTrue(needsUpdate("kept.json"));
        assertEquals("[5]", request("kept.json"));
    }

    @Test
    public void descriptionIsLocalisedOrEmpty() throws Exception
    {
        // The description object holds a default text and a variant keyed description- plus the
        // language code.
        remote("mods/descriptions/d.json", "{\"description\": \"Plain\", \"description-fr\": \"Simple\"}", 1_000_000_000L);
        String[] got = {null};
        FirebaseStorageManager.requestDataDescription(app, text -> got[0] = text, "/mods/descriptions/d.json");
        assertTrue(runUntil(() -> got[0] != null));
        assertEquals("Plain", got[0]);
        // The default locale is restored in finally so that later tests keep their language.
        Locale locale = Locale.getDefault();
        try {
            // With French as the default locale, description-fr is chosen over the plain
            // description.
            Locale.setDefault(Locale.FRANCE);
            got[0] = null;
            FirebaseStorageManager.requestDataDescription(app, text -> got[0] = text, "/mods/descriptions/d.json");
            assertTrue(runUntil(() -> got[0] != null));
            assertEquals("Simple", got[0]);
        } finally {
            Locale.setDefault(locale);
        }
        got[0] = null;
        // A missing description file answers with an empty string rather than no call at all.
        FirebaseStorageManager.requestDataDescription(app, text -> got[0] = text, "/mods/descriptions/none.json");
        assertTrue(runUntil(() -> got[0] != null));
        assertEquals("", got[0]);
    }
}
