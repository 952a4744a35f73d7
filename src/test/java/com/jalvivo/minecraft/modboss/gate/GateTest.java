/*
 * Walks the app's entry gate under Robolectric. On a first run ActivityLoading shows the user
 * agreement, then consent and the content preferences, and confirming these opens the tutorial.
 * The helpers follow that order: start() clears recorded launches and settles, accept() fills the
 * age and presses accept, pickFiveAndConfirm() picks and confirms categories, and nextStarted()
 * waits for the launch that follows. State is shared through SharedPreferencesManager and the
 * static ContentPreferenceManager and AdMobManager calls, so what a test sees depends on what its
 * earlier steps stored. settle() gives posted and timed work a second of looper clock.
 */
package com.jalvivo.minecraft.modboss.gate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityLoading;
import com.jalvivo.minecraft.modboss.activity.ActivityMain;
import com.jalvivo.minecraft.modboss.activity.ActivityPreferences;
import com.jalvivo.minecraft.modboss.activity.ActivitySettings;
import com.jalvivo.minecraft.modboss.activity.ActivityTutorial;
import com.jalvivo.minecraft.modboss.activity.ActivityWebView;
import com.jalvivo.minecraft.modboss.ads.AdMobManager;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.dialogs.UserAgreementDialog;
import com.jalvivo.minecraft.modboss.fragment.FragmentPreferences;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.util.CCPAManager;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry gate: splash screen with its refresh chain, user agreement, consent, content
 * preferences, tutorial; and the rules under them.
 */
public class GateTest extends AppTest
{
    /**
     * Categories in the order the preferences list is expected to show them: positions 0 to 4 are
     * the first five, and position 5 is buildings.
     */
    private static final String[] TAGS = {"furniture", "animals", "adventure", "weapons", "vehicles", "buildings"};

    /**
     * Clearing recorded launches first means a later getNextStartedActivity or nextStarted sees
     * only what this activity started.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception
    {
        shadowOf(app).clearNextStartedActivities();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper and its clock run for a second. */
    private static void settle() throws InterruptedException
    {
        // Twenty rounds of 50 ms of looper time give one second in total; the short real sleep
        // between rounds gives any background thread time to post its results back before the next
        // round.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private Intent launcher()
    {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Waits for the DialogFragment with this tag to be added, failing with the tag as message, and
     * returns its dialog so views inside can be clicked.
     */
    private static Dialog dialog(FragmentActivity activity, String tag) throws InterruptedException
    {
        assertTrue(tag, runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void accept(ActivityLoading loading, String age) throws Exception
    {
        Dialog agreement = dialog(loading, "user_agreement_dialog");
        ((EditText) agreement.findViewById(R.id.etAge)).setText(age);
        agreement.findViewById(R.id.btnAccept).performClick();
        settle();
    }

    /**
     * Ready only when both the adapter count and the laid-out child count equal count, so every
     * row has a view holder for pick().
     */
    private static RecyclerView categories(FragmentActivity activity, int count) throws InterruptedException
    {
        assertTrue(runUntil(() -> {
            RecyclerView rv = activity.findViewById(R.id.rvPreferences);
            return rv != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count;
        }));
        return activity.findViewById(R.id.rvPreferences);
    }

    /**
     * Waiting until no layout or adapter update is pending keeps the next view-holder lookup and
     * enabled check current; the runUntil result is not asserted here.
     */
    private static void pick(RecyclerView rv, int position) throws InterruptedException
    {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        runUntil(() -> !rv.isLayoutRequested() && !rv.hasPendingAdapterUpdates());
    }

    /** Picks the first five categories and confirms them in the dialog. */
    private static void pickFiveAndConfirm(FragmentActivity activity) throws InterruptedException
    {
        // Continue stays disabled for zero to four picks and must enable on the fifth. The confirm
        // dialog then lists the five names capitalised, joined by a comma and newline.
        RecyclerView rv = categories(activity, TAGS.length);
        Button next = activity.findViewById(R.id.btnContinue);
        for (int i = 0; i < 5; i++) {
            assertFalse(next.isEnabled());
            pick(rv, i);
        }
        assertTrue(next.isEnabled());
        next.performClick();
        Dialog confirm = dialog(activity, "prefs_dialog");
        assertEquals("Furniture,\nAnimals,\nAdventure,\nWeapons,\nVehicles",
                ((TextView) confirm.findViewById(R.id.tvPrefs)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        settle();
    }

    /**
     * Waits until a launch is recorded and consumes it, so two calls in one test read two
     * successive launches.
     */
    private Intent nextStarted() throws InterruptedException
    {
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    // Job 1
    @Test
    public void startRefreshesCatalogueThenOpensTutorialFirstAndMainLater() throws Exception
    {
        // First run: age 25 passes the agreement and five picks pass preferences. By then the
        // refresh has filled the database with nine rows and built compilations including daily0,
        // the tutorial is next and the preferences fragment is gone.
        ActivityLoading loading = start(ActivityLoading.class, launcher());
        accept(loading, "25");
        pickFiveAndConfirm(loading);

        Intent next = nextStarted();
        assertEquals(ActivityTutorial.class.getName(), next.getComponent().getClassName());
        assertNull(loading.getSupportFragmentManager().findFragmentById(R.id.rootPrefs));
        assertEquals(9, new Database(app, Config.db_name).requestContent().size());
        assertFalse(CompilationManager.getInstance().get(app).isEmpty());
        assertFalse(CompilationManager.getInstance().getItems("daily0").isEmpty());

        // With the tutorial marked done and the agreement stored by the first run, a second launch
        // skips both the agreement and preferences and opens the main screen with tutorial false.
        SharedPreferencesManager.getInstance().putBoolean(app.getString(R.string.tutorial_completed_prefs_key), true);
        ActivityLoading later = start(ActivityLoading.class, launcher());
        next = nextStarted();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("tutorial", true));
        assertNull(later.getSupportFragmentManager().findFragmentById(R.id.rootPrefs));
        assertNull(later.getSupportFragmentManager().findFragmentByTag("user_agreement_dialog"));
        // Back on the splash does not finish it.
        later.onBackPressed();
        assertFalse(later.isFinishing());
    }

    // Job 2
    @Test
    public void agreementStoresAgeChoiceAndCallsGateBack() throws Exception
    {
        // A blank age, a single space, is rejected with a toast; nothing is stored and the dialog
        // stays open for another try.
        ActivityLoading loading = start(ActivityLoading.class, launcher());
        accept(loading, " ");
        assertEquals(app.getString(R.string.user_agreement_age_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(UserAgreementDialog.isUserAgreementDialogPref());
        assertTrue(dialog(loading, "user_agreement_dialog").isShowing());

        // Age 10 gives under-age tag 1, G rating, child-directed 1, non-personalised ads and
        // PA_ALLOW false.
        accept(loading, "10");
        assertTrue(UserAgreementDialog.isUserAgreementDialogPref());
        assertEquals(1, AdMobManager.getTagForUnderAgeOfConsent(app));
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, AdMobManager.getMaxAdContentRating(app));
        assertEquals(1, AdMobManager.isChildDirectedTreatment(app));
        assertEquals(AdMobManager.EXTRA_NPA_VALUE_YES, AdMobManager.getPersonAdsPref());
        assertFalse(SharedPreferencesManager.getInstance().getBoolean(AdMobManager.PA_ALLOW, true));
        // applied at once, not only on the next launch
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(1, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        assertNull(loading.getSupportFragmentManager().findFragmentByTag("user_agreement_dialog"));
        // The gate went on: consent, then the preferences step.
        assertTrue(runUntil(() -> loading.getSupportFragmentManager().findFragmentById(R.id.rootPrefs) instanceof FragmentPreferences));
    }

    @Test
    public void agreementAgeBandsAndLinks() throws Exception
    {
        // The agreement's link opens the web view with the agreement link and asks it to return to
        // the loading screen.
        ActivityLoading loading = start(ActivityLoading.class, launcher());
        dialog(loading, "user_agreement_dialog").findViewById(R.id.tvUserAgreement).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(app.getString(R.string.settings_user_agreement_link), web.getStringExtra("EXTRA"));
        assertTrue(web.getBooleanExtra("BACK_ACTIVITY_LOADING", false));

        // Age 15 lands in a different band from 10: under-age tag 0, T rating, not child-directed,
        // personalised ads allowed, and these too reach MobileAds at once.
        accept(loading, "15");
        assertEquals(0, AdMobManager.getTagForUnderAgeOfConsent(app));
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T, AdMobManager.getMaxAdContentRating(app));
        assertEquals(0, AdMobManager.isChildDirectedTreatment(app));
        assertEquals(AdMobManager.EXTRA_NPA_VALUE_NO, AdMobManager.getPersonAdsPref());
        assertTrue(SharedPreferencesManager.getInstance().getBoolean(AdMobManager.PA_ALLOW, false));
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T, MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(0, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
    }

    // Job 3
    @Test
    public void splashAsksConsentAndSettingsShowsItsStatus() throws Exception
    {
        // Storing the agreement as accepted before launch lets the splash move past it to the
        // preferences fragment.
        SharedPreferencesManager.getInstance().putBoolean("user_agreement_accepted", true);
        ActivityLoading loading = start(ActivityLoading.class, launcher());
        assertTrue(runUntil(() -> loading.getSupportFragmentManager().findFragmentById(R.id.rootPrefs) instanceof FragmentPreferences));

        // Once consent has been asked, the GDPR row shows a status dialog with the already-chosen
        // message.
        ActivitySettings settings = start(ActivitySettings.class, new Intent(app, ActivitySettings.class));
        settings.findViewById(R.id.llGdpr).performClick();
        settle();
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        assertEquals(app.getString(R.string.consent_form_alreay_chosen),
                ((TextView) status.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void consentStatusForUnderAgeAndFirstAsk() throws Exception
    {
        ActivitySettings settings = start(ActivitySettings.class, new Intent(app, ActivitySettings.class));
        // Not asked yet: the row shows the form itself, no status dialog.
        settings.findViewById(R.id.llGdpr).performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // With the under-age tag set, the row shows the under-age message and hides the negative
        // button.
        AdMobManager.setTagForUnderAgeOfConsent(app, 1);
        settings.findViewById(R.id.llGdpr).performClick();
        settle();
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.consent_form_under_age),
                ((TextView) status.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, status.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    // Job 4
    @Test
    public void preferencesFromSettingsEndTheScreenAfterFive() throws Exception
    {
        // The change-tastes button opens ActivityPreferences; that same intent is passed to start
        // so the screen gets its extras.
        ActivitySettings settings = start(ActivitySettings.class, new Intent(app, ActivitySettings.class));
        settings.findViewById(R.id.btnChangeTastes).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPreferences.class.getName(), next.getComponent().getClassName());

        ActivityPreferences prefs = start(ActivityPreferences.class, next);
        // Back before five picks is refused with a toast and the screen stays.
        prefs.onBackPressed();
        settle();
        assertFalse(prefs.isFinishing());
        assertEquals(app.getString(R.string.back_preferences), ShadowToast.getTextOfLatestToast());

        // After confirming, the screen finishes and the stored preferences are the first five tags
        // in pick order.
        pickFiveAndConfirm(prefs);
        assertTrue(prefs.isFinishing());
        assertEquals(Arrays.asList(TAGS).subList(0, 5), ContentPreferenceManager.getPreferences());
    }

    @Test
    public void unpickingACategoryCountsDownAndLocksContinue() throws Exception
    {
        ActivityPreferences prefs = start(ActivityPreferences.class, new Intent(app, ActivityPreferences.class));
        RecyclerView rv = categories(prefs, TAGS.length);
        for (int i = 0; i < 5; i++) {
            pick(rv, i);
        }
        Button next = prefs.findViewById(R.id.btnContinue);
        assertTrue(next.isEnabled());
        // Unpicking position 2, adventure, drops the count to four: continue locks, the stored
        // list loses adventure and keeps the rest in order, the subtitle asks for one more, row
        // 2's tick hides while row 3 keeps its own, and back is refused.
        pick(rv, 2);
        assertFalse(next.isEnabled());
        assertEquals(Arrays.asList("furniture", "animals", "weapons", "vehicles"), ContentPreferenceManager.getPreferences());
        assertTrue(shows(prefs.getWindow().getDecorView(), app.getString(R.string.activity_preferences_subtitle, 1)));
        assertEquals(View.GONE,
                rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iconPreffered).getVisibility());
        assertEquals(View.VISIBLE,
                rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iconPreffered).getVisibility());
        prefs.onBackPressed();
        assertFalse(prefs.isFinishing());

        // Picking buildings at position 5 makes five again, so back is allowed and finishes the
        // screen.
        pick(rv, 5);
        assertTrue(ContentPreferenceManager.preferencesReady());
        prefs.onBackPressed();
        assertTrue(prefs.isFinishing());
    }

    @Test
    public void contentPreferencesKeepEachTagOnce()
    {
        // Removing an absent tag changes nothing, and the list starts empty.
        ContentPreferenceManager.removePreference("magic");
        assertTrue(ContentPreferenceManager.getPreferences().isEmpty());
        // The second magic is dropped, so the list keeps first-seen order with four tags: too few
        // for preferencesReady, which turns true at the fifth.
        for (String tag : new String[]{"magic", "city", "magic", "cars", "animals"}) {
            ContentPreferenceManager.addPreference(tag);
        }
        assertEquals(Arrays.asList("magic", "city", "cars", "animals"), ContentPreferenceManager.getPreferences());
        assertFalse(ContentPreferenceManager.preferencesReady());
        ContentPreferenceManager.addPreference("furniture");
        assertTrue(ContentPreferenceManager.preferencesReady());
        for (String tag : new String[]{"magic", "city", "cars", "animals", "furniture"}) {
            ContentPreferenceManager.removePreference(tag);
        }
        assertTrue(ContentPreferenceManager.getPreferences().isEmpty());
    }

    // Job 5
    @Test
    public void fourTapsFinishTutorialIntoMainScreen() throws Exception
    {
        // The reward extra is set here to check it reaches the main screen unchanged.
        ActivityTutorial tutorial = start(ActivityTutorial.class,
                new Intent(app, ActivityTutorial.class).putExtra("reward", "5"));
        Button next = tutorial.findViewById(R.id.btnContinue);
        assertEquals(app.getString(R.string.tutorial_step_one_btn), next.getText().toString());
        // Three taps reach step four; nothing is launched yet, the completed flag is still unset
        // and back is refused.
        for (int tap = 0; tap < 3; tap++) {
            next.performClick();
        }
        assertEquals(app.getString(R.string.tutorial_step_four_text),
                ((TextView) tutorial.findViewById(R.id.tvDescription)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SharedPreferencesManager.getInstance().getBoolean(app.getString(R.string.tutorial_completed_prefs_key), false));
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());

        // The fourth tap stores the completed flag, then opens the main screen with tutorial true
        // and the reward carried over.
        next.performClick();
        assertTrue(SharedPreferencesManager.getInstance().getBoolean(app.getString(R.string.tutorial_completed_prefs_key), false));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("tutorial", false));
        assertEquals("5", main.getStringExtra("reward"));
        // the finished tutorial closes, so back on the main screen does not return to it
        assertTrue(tutorial.isFinishing());
    }

    // CCPA: the flag survives a restart and is read back by each new manager.
    @Test
    public void ccpaChoicePersists()
    {
        // The flag starts off; enabling it stores gad_rdp as 1 in shared preferences, which is
        // where each new manager reads it from.
        assertFalse(CCPAManager.getInstance().isRestrictedDataProcessing());
        CCPAManager.getInstance().enableRestrictedDataProcessing();
        assertTrue(new CCPAManager().isRestrictedDataProcessing());
        assertEquals(1, SharedPreferencesManager.getInstance().getInt("gad_rdp", 0));
        CCPAManager.getInstance().disableRestrictedDataProcessing();
        assertFalse(new CCPAManager().isRestrictedDataProcessing());
    }
}
