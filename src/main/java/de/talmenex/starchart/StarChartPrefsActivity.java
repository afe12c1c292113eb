/*
 * Preference screen that keeps the wearable in sync. It owns its own SettingsSender. Whenever a
 * value changes, it refreshes that preference's summary and republishes the whole preference set.
 * The change listener is registered in onCreate and removed in onDestroy, before the client
 * disconnects. At startup, summaries for the four list preferences are filled in, so each one
 * shows its current choice before any edit.
 */
package de.talmenex.starchart;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class StarChartPrefsActivity extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

	static final String TAG = "StarChartPrefsActivity";
	private SettingsSender mSettingsSender = new SettingsSender();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After connecting, the sender pushes the full preference set, so the wearable matches
        // even if nothing is edited on this screen.
        mSettingsSender.connectGoogleApi(this);

        addPreferencesFromResource(R.xml.prefs);

        // The listener is registered after the preferences are inflated, so setSummary below can
        // find each Preference.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();         
        prefs.registerOnSharedPreferenceChangeListener(this);
        
        setSummary(prefs, "compass_mode");
        setSummary(prefs, "constellation_names");
        setSummary(prefs, "touch_action");
        setSummary(prefs, "longpress_action");
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no change callback can send through a client that is being
        // disconnected.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	mSettingsSender.disconnectGoogleApi();

        super.onDestroy();
    }    
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// This is called for every key, boolean ones included; keys that setSummary does not know
    	// leave the summary alone.
    	setSummary(sharedPreferences, key);

        mSettingsSender.sendPreferences(sharedPreferences, key);
    }
    
    /**
     * Maps a stored list value to its string resource, for example compass_mode "45" gives
     * pref_compass_mode_45. A missing value reads as "" and an unknown value matches nothing, so
     * the previous summary stays.
     */
    private void setSummary(SharedPreferences sharedPreferences, String key) {
    	Preference p = getPreferenceScreen().findPreference(key);
    	
    	// The tap and long-press preferences share one set of action values, so one branch serves
    	// both.
    	if (key.equals("touch_action") || key.equals("longpress_action")) {
    		String value = sharedPreferences.getString(key, "");
			
			if (value.equals("use_compass")) {
				p.setSummary(R.string.pref_action_use_compass);
			}
			if (value.equals("show_constellations")) {
				p.setSummary(R.string.pref_action_show_constellations);
			}
			if (value.equals("timelapse")) {
				p.setSummary(R.string.pref_action_timelapse);
			}
			if (value.equals("exit")) {
				p.setSummary(R.string.pref_action_exit);
			}
		}

    	if (key.equals("constellation_names")) {
    		String value = sharedPreferences.getString(key, "");
			
			if (value.equals("local")) {
				p.setSummary(R.string.pref_constellation_names_local);
			}
			if (value.equals("latin")) {
				p.setSummary(R.string.pref_constellation_names_latin);
			}
			if (value.equals("abbreviations")) {
				p.setSummary(R.string.pref_constellation_names_abbreviations);
			}
		}

    	if (key.equals("compass_mode")) {
    		String value = sharedPreferences.getString(key, "");
			
			if (value.equals("0")) {
				p.setSummary(R.string.pref_compass_mode_0);
			}
			if (value.equals("45")) {
				p.setSummary(R.string.pref_compass_mode_45);
			}
			if (value.equals("90")) {
				p.setSummary(R.string.pref_compass_mode_90);
			}
		}
    }

}
