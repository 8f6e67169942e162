/*
 * Shows the PDF layout settings from an XML preference resource and keeps each summary line in
 * step with the stored value. On creation, initSummary walks the preference tree and writes
 * summaries for the known text and seek-bar keys. After that, onSharedPreferenceChanged rewrites
 * the summary of whichever known key changed. The change listener is registered in onResume and
 * removed in onPause, so live updates only happen while the screen is in the foreground. Keys
 * outside the eight handled ones keep whatever summary the XML gives them.
 */
package com.selvoto.pharmacyapp.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.custom.SeekBarPreference;

public class SettingsActivityFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LOG_TAG = SettingsActivityFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add the preferences, defined in the XML file
        addPreferencesFromResource(R.xml.pref_settings);
        // Fill in the summaries of all preferences.
        initSummary(getPreferenceScreen());
    }
    /**
     * Called after a preference write, with s holding the changed key. Seek-bar keys read an int
     * and text keys a string, defaulting to 0 or empty when absent. The value is then formatted
     * into that key's description string. For example, a header spacing saved as 12 makes the
     * summary the header description filled in with 12. Unmatched keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        Preference preference;


        if (s.equals("set_pdf_header_spacing")) {
            preference = findPreference(s);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_pdf_header,
                            sharedPreferences.getInt(s, 0)));
        } else if (s.equals("set_pdf_footer_spacing")) {
            preference = findPreference(s);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_pdf_footer,
                            sharedPreferences.getInt(s, 0)));
        } else if (s.equals("set_pdf_left_spacing")) {
            preference = findPreference(s);
            sharedPreferences.getInt(s, 0);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_pdf_left,
                            sharedPreferences.getInt(s, 0)));
        } else if (s.equals("set_pdf_right_spacing")) {
            preference = findPreference(s);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_pdf_right,
                            sharedPreferences.getInt(s, 0)));
        }else if (s.equals("set_pdf_font_sizing")) {
            preference = findPreference(s);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_font_sizing,
                            sharedPreferences.getInt(s, 0)));
        } else if (s.equals("pdf_clinic_or_hospital_name")) {
            preference = findPreference(s);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_clinic_or_hospital_name,
                            sharedPreferences.getString(s,"")));
            ((EditTextPreference)preference).setText(sharedPreferences.getString(s,""));
        }
        else if (s.equals("pdf_website_name")) {
            preference = findPreference(s);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_website_name,
                            sharedPreferences.getString(s,"")));
            ((EditTextPreference)preference).setText(sharedPreferences.getString(s,""));
        }
        else if (s.equals("pdf_address")) {
            preference = findPreference(s);
            preference.setSummary(getResources()
                    .getString(R.string.pref_description_address,
                            sharedPreferences.getString(s,"")));
            ((EditTextPreference)preference).setText(sharedPreferences.getString(s,""));
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Listen for preference changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }
    /**
     * A recursive walk in which only leaves reach updatePrefSummary. Screens and other groups such
     * as categories recurse into each child. A seek bar inside a category inside a screen is
     * reached two levels down. PreferenceScreen is itself a PreferenceGroup, so the first branch
     * does the same work as the second.
     */
    private void initSummary(Preference p) {
        if (p instanceof PreferenceScreen) {
            PreferenceScreen pGrp = (PreferenceScreen) p;
            for(int i = 0; i < pGrp.getPreferenceCount(); i++) {
                initSummary(pGrp.getPreference(i));
            }
        } else if(p instanceof PreferenceGroup) {
            PreferenceGroup pCat = (PreferenceGroup) p;
            for(int i = 0; i < pCat.getPreferenceCount(); i++) {
                initSummary(pCat.getPreference(i));
            }
        } else {
           updatePrefSummary(p);
        }
    }
    /**
     * Sets the first summary from the preference object's own current value, not by reading
     * SharedPreferences. The two instanceof checks are independent. A preference matching neither
     * type, or a key not listed, keeps its summary unchanged.
     */
    private void updatePrefSummary(Preference p) {

        // Text preferences show their current value in the summary
        if (p instanceof EditTextPreference) {

            String key = p.getKey();
            if (key.equals("pdf_clinic_or_hospital_name")) {
                Preference userPref = findPreference(
                        "pdf_clinic_or_hospital_name");
                userPref.setSummary(getResources().getString(R.string.pref_description_clinic_or_hospital_name, ((EditTextPreference)p).getText()));
            }
            else if (key.equals("pdf_website_name")) {
                Preference userPref = findPreference(
                        "pdf_website_name");
                userPref.setSummary(getResources().getString(R.string.pref_description_website_name, ((EditTextPreference)p).getText()));
            }
            else if (key.equals("pdf_address")) {
                Preference userPref = findPreference(
                        "pdf_address");
                userPref.setSummary(getResources().getString(R.string.pref_description_address, ((EditTextPreference)p).getText()));
            }
        }
        if(p instanceof SeekBarPreference)
        {

            String key = p.getKey();
            // Each margin has its own description string, so the wording differs per key while the
            // number comes from getValue.
            if (key.equals("set_pdf_header_spacing")) {
                Preference userPref = (Preference) findPreference(
                        key);
                userPref.setSummary(getResources().getString(R.string.pref_description_pdf_header, ((SeekBarPreference)p).getValue()));
            }
            else if (key.equals("set_pdf_footer_spacing")) {
                Preference userPref = (Preference) findPreference(
                        key);
                userPref.setSummary(getResources().getString(R.string.pref_description_pdf_footer, ((SeekBarPreference)p).getValue()));
            }
            else if (key.equals("set_pdf_left_spacing")) {
                Preference userPref = (Preference) findPreference(
                        key);
                userPref.setSummary(getResources().getString(R.string.pref_description_pdf_left, ((SeekBarPreference)p).getValue()));
            }
            else if (key.equals("set_pdf_right_spacing")) {
                Preference userPref = (Preference) findPreference(
                        key);
                userPref.setSummary(getResources().getString(R.string.pref_description_pdf_right, ((SeekBarPreference)p).getValue()));
            }
            else if (key.equals("set_pdf_font_sizing")) {
                SeekBarPreference userPref = (SeekBarPreference) findPreference(
                        key);
                // Only the font-size bar gets its maximum set in code, to 20. This is reapplied
                // each time the screen is created and its summaries are initialised.
                userPref.setMaxValue(20);
                userPref.setSummary(getResources().getString(R.string.pref_description_font_sizing, ((SeekBarPreference)p).getValue()));
            }

        }
    }


}
