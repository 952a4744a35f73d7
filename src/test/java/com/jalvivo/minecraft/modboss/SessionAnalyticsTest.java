/*
 * Checks the analytics events a session writes, read back from the Android log under the
 * FirebaseAnalytics tag. events turns each matching log line into a map of its name=value pairs.
 * startLoading launches the launcher activity and waits for the catalogue to land in the database.
 * openMix stores a two-id daily list and opens it in a gallery. The first test plays a first
 * session and checks screen views, the rookie phases and the session status sent on leaving the
 * main screen. The second checks a repeated screen and a later session.
 */
package com.jalvivo.minecraft.modboss;

import android.content.Intent;

import com.jalvivo.minecraft.modboss.activity.ActivityGallery;
import com.jalvivo.minecraft.modboss.activity.ActivityHowToDownload;
import com.jalvivo.minecraft.modboss.activity.ActivityLoading;
import com.jalvivo.minecraft.modboss.activity.ActivityMain;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: what a session reports reaches the analytics log (the stand-in's Android log). */
public class SessionAnalyticsTest extends AppTest
{
    /** The parameters of each logged event of that name, in order. */
    static List<Map<String, String>> events(String name)
    {
        List<Map<String, String>> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing space stops a name from matching a longer event name that starts with
            // it.
            if (item.msg.startsWith("event " + name + " ")) {
                Map<String, String> params = new HashMap<>();
                // \S* allows an empty value; a value containing a space is cut at that space, and
                // a repeated key keeps its last value.
                Matcher m = Pattern.compile("(\\w+)=(\\S*)").matcher(item.msg);
                while (m.find()) {
                    params.put(m.group(1), m.group(2));
                }
                events.add(params);
            }
        }
        return events;
    }

    /** Starts the launcher screen and lets its catalogue refresh end. */
    void startLoading() throws InterruptedException
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ActivityLoading.class, launch).setup();
        // A new Database is opened on each poll so each check reads the rows stored so far; the
        // nine-row count marks the refresh as finished.
        assertTrue(runUntil(() -> new Database(app, Config.db_name).requestContent().size() == 9));
    }

    ActivityController<ActivityGallery> openMix()
    {
        // The daily0 key holds the mix as comma-separated item ids.
        SharedPreferencesManager.getInstance().putString("daily0", "Furniture Plus_1,Sky Castle_1");
        CompilationManager.getInstance().get(app);
        // GALLERY_KEY names the preference key the gallery reads its items from.
        return Robolectric.buildActivity(ActivityGallery.class, new Intent(app, ActivityGallery.class)
                .putExtra("GALLERY_KEY", "daily0").putExtra("GALLERY_TITLE", "Daily")).setup();
    }

    @Test
    public void aFirstSessionReportsScreensCountersAndPhases() throws Exception
    {
        startLoading();
        ActivityGallery gallery = openMix().get();
        // Likes the card shown first, which later gives content_likes of 1.
        gallery.findViewById(R.id.layoutLike).performClick();
        gallery.onBackPressed();
        // A second gallery on the same key adds another screen view in the same session.
        openMix().get().onBackPressed();

        List<Map<String, String>> screens = events("Custom_screen_view");
        assertEquals("ActivityLoading", screens.get(0).get("screen_class"));
        Map<String, String> galleryScreen = screens.get(1);
        assertEquals("daily0", galleryScreen.get("screen_id"));
        // The gallery's event names ActivityLoading as the screen before it, and its number in the
        // session is 2.
        assertEquals("ActivityLoading", galleryScreen.get("previous_screen_class"));
        assertEquals("2", galleryScreen.get("screen_number_per_session"));

        List<Map<String, String>> phases = events("RookieStatus");
        // A first session reports exactly three phases, in this order.
        assertEquals(3, phases.size());
        assertEquals("DIALOGS", phases.get(0).get("phase"));
        assertEquals("FIRST_COMPILATION", phases.get(1).get("phase"));
        Map<String, String> after = phases.get(2);
        assertEquals("AFTER_FIRST_COMPILATION", after.get("phase"));
        // both cards seen (opening counts the first one twice: onCreate and the index observer)
        assertTrue(Integer.parseInt(after.get("content_viewed")) >= 2);
        assertEquals("2", after.get("screen_viewed"));
        // The first launch sets the session number to 1.
        assertEquals(1, SharedPreferencesManager.getInstance().getLong("session_number", 0));

        // backing out of the main screen ends the session
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(app, ActivityMain.class).putExtra("tutorial", true)).setup().get();
        main.onBackPressed();
        // Back on the main screen finishes it, and that ends the session.
        assertTrue(main.isFinishing());
        List<Map<String, String>> status = events("Session_status");
        // Exactly one status event is logged for the session.
        assertEquals(1, status.size());
        assertEquals("1", status.get(0).get("content_likes"));
        assertEquals("3", status.get(0).get("screens_viewed"));
        assertEquals("1", status.get(0).get("session_number"));
    }

    @Test
    public void laterSessionsReportNoPhasesAndARepeatedScreenOnce() throws Exception
    {
        ActivityController<ActivityHowToDownload> help = Robolectric.buildActivity(ActivityHowToDownload.class).setup();
        // Pausing and resuming the same screen logs no second screen view.
        help.pause().resume();
        assertEquals(1, events("Custom_screen_view").size());
        assertEquals("ActivityHowToDownload", events("Custom_screen_view").get(0).get("screen_class"));

        // Presetting 1 makes the launch below count as session 2, a later session.
        SharedPreferencesManager.getInstance().putLong("session_number", 1);
        startLoading();
        assertEquals(2, SharedPreferencesManager.getInstance().getLong("session_number", 0));
        openMix().get().onBackPressed();
        assertEquals(0, events("RookieStatus").size());
        // One help screen view, plus one for the loading screen and one for the gallery.
        assertEquals(3, events("Custom_screen_view").size());
    }
}
