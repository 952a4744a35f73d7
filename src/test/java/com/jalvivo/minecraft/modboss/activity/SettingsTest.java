/*
 * Checks the settings screen and the licences screen under Robolectric by clicking each row and
 * reading what follows: either the next activity the app recorded as started, or the latest
 * dialog's message. The next() helper idles the main looper before reading, so clicks whose work
 * is posted still produce their intent. Rows that open dialogs are read through message(), which
 * first requires the dialog to be showing.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the settings rows (change tastes: GateTest's job 4 test). */
public class SettingsTest extends AppTest
{
    private Intent next()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String message(Dialog dialog)
    {
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndDialogs()
    {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // a row with nothing behind it is not shown
        assertEquals(View.GONE, settings.findViewById(R.id.llAppLanguage).getVisibility());

        settings.findViewById(R.id.llLicenses).performClick();
        assertEquals(ActivityLicenses.class.getName(), next().getComponent().getClassName());
        // Both legal rows open the web view with their link string as EXTRA and ask it to come
        // back to the main screen.
        for (int[] row : new int[][]{{R.id.llCP, R.string.settings_confidentiality_link}, {R.id.llUA, R.string.settings_user_agreement_link}}) {
            settings.findViewById(row[0]).performClick();
            Intent web = next();
            assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
            assertEquals(app.getString(row[1]), web.getStringExtra("EXTRA"));
            assertTrue(web.getBooleanExtra("BACK_ACTIVITY_MAIN", false));
        }

        // The CCPA row toggles: accepting the first dialog stores ccpa_enable as true, and the
        // next click then shows the disabling text instead of the enabling one.
        settings.findViewById(R.id.llCcpa).performClick();
        AlertDialog ccpa = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ccpa_dialog_description), message(ccpa));
        ccpa.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesManager.getInstance().getBoolean("ccpa_enable", false));
        settings.findViewById(R.id.llCcpa).performClick();
        assertEquals(app.getString(R.string.ccpa_dialog_description_disabling), message(ShadowDialog.getLatestDialog()));

        // The about message is the app name, a blank line, the version label and the version name,
        // expected here as 1.0.
        settings.findViewById(R.id.llAbout).performClick();
        assertEquals(app.getString(R.string.app_name) + "\n\n" + app.getString(R.string.settings_aboutus_version) + " 1.0",
                message(ShadowDialog.getLatestDialog()));

        // Share goes through a chooser; the wrapped ACTION_SEND text must end with the store query
        // for this package's id.
        settings.findViewById(R.id.llShare).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));

        // Subscription leaves the app for the store's subscriptions page through ACTION_VIEW.
        settings.findViewById(R.id.llSubscription).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());

        settings.findViewById(R.id.btnAppBarLeft).performClick();
        assertTrue(settings.isFinishing());
    }

    /**
     * The licences list has one row per entry in library_names. Row 1 is used, so runUntil must
     * report at least two children laid out. Its summary is expected to show the library name and
     * its title the author, both from index 1 of parallel arrays, and tapping it opens the web
     * view with the link at that same index.
     */
    @Test
    public void licencesListEachLibraryAndOpenItsLink() throws Exception
    {
        ActivityLicenses licenses = Robolectric.buildActivity(ActivityLicenses.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                licenses.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView list = fragment.getListView();
        String[] names = app.getResources().getStringArray(R.array.library_names);
        assertEquals(names.length, list.getAdapter().getItemCount());
        assertTrue(runUntil(() -> list.getChildCount() > 1));

        TextView summary = list.getChildAt(1).findViewById(android.R.id.summary);
        assertEquals(names[1], summary.getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.library_authors)[1],
                ((TextView) list.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
        list.getChildAt(1).performClick();
        Intent web = next();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(app.getResources().getStringArray(R.array.library_links)[1], web.getStringExtra("EXTRA"));
    }
}
