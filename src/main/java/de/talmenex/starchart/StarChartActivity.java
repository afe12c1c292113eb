/*
 * Main screen of the app. It fills in preference defaults, shows a bundled HTML description in a
 * WebView and links the location source to the wearable sender, so each fix flows on to the watch.
 * Both Google API clients connect in onCreate and disconnect in onDestroy. The options menu opens
 * the preference screen.
 */
package de.talmenex.starchart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class StarChartActivity extends Activity {

	static final String TAG = "StarChartActivity";
	private static final boolean D = false;

	private LocationComponent mLocationComponent = new LocationComponent();
	private SettingsSender mSettingsSender = new SettingsSender();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// False applies defaults only to values never set, so the user's choices survive.
		// SettingsSender then reads real values rather than its getBoolean/getString fallbacks.
		PreferenceManager.setDefaultValues(this, R.xml.prefs, false);

		setContentView(R.layout.activity_astro_app);

		WebView wv = findViewById(R.id.description_webview);
		wv.loadUrl("file:///android_asset/description.html");

		// The sender acts as the location listener. A fix that arrives before the sender connects
		// is stored and sent from its onConnected.
		mLocationComponent.connectGoogleApi(this, mSettingsSender);
		mSettingsSender.connectGoogleApi(this);
	}

	@Override
	protected void onDestroy() {
		mSettingsSender.disconnectGoogleApi();
		mLocationComponent.disconnectGoogleApi();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.astro_app, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean eaten;
		int id = item.getItemId();
		// Only the settings item is handled here; every other item goes to the framework.
		if (id == R.id.action_settings) {
			Intent i = new Intent(this, StarChartPrefsActivity.class);
			startActivity(i);

			eaten = true;
		}
		else {
			eaten = super.onOptionsItemSelected(item);
		}
		return eaten;
	}

}
