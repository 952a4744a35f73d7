/*
 * Builds a licenses screen from the preference_licenses XML, plus one entry per library taken from
 * three parallel string arrays of names, authors and links. Tapping an entry opens ActivityWebView
 * with that link in the "EXTRA" extra.
 */
package com.jalvivo.minecraft.modboss.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityWebView;

public class FragmentLicenses extends PreferenceFragmentCompat {
    /**
     * Left empty; preferences are added in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_licenses);

        String[] names = getResources().getStringArray(R.array.library_names);
        String[] authors = getResources().getStringArray(R.array.library_authors);
        String[] links = getResources().getStringArray(R.array.library_links);

        // authors and links are read at the same i, so each needs at least as many entries as
        // names.
        for(int i = 0; i < names.length; i++) {
            Preference p = new Preference(getActivity());
            p.setLayoutResource(R.layout.preference_license);
            // The name goes in the summary and the author in the title.
            p.setSummary(names[i]);
            p.setTitle(authors[i]);
            Intent webViewIntent = new Intent(getActivity(), ActivityWebView.class);
            webViewIntent.putExtra("EXTRA", links[i]);
            p.setIntent(webViewIntent);

            getPreferenceScreen().addPreference(p);
        }
    }
}
