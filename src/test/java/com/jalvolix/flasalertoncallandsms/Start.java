/*
 * Launches whatever activity the manifest names as launcher and, in its one test, prints each
 * top-level preference's key, title, enabled flag and current value, then whether the ad banner is
 * showing. AppPreferencesTest reuses launch, so both start from the same entry point.
 */
package com.jalvolix.flasalertoncallandsms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: opens the launcher activity as the system would and prints the screen it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Builds the manifest's MAIN/LAUNCHER activity through create, start, resume and visible. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and
		// the next line then throws NullPointerException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		PreferenceFragment fragment = (PreferenceFragment) launch().getFragmentManager()
				.findFragmentById(android.R.id.content);
		PreferenceScreen screen = fragment.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			// Shows the checked flag for switches and checkboxes, the stored value for lists and
			// the text for edit fields; other rows, such as links, print an empty string.
			Object state = p instanceof TwoStatePreference ? ((TwoStatePreference) p).isChecked()
					: p instanceof ListPreference ? ((ListPreference) p).getValue()
					: p instanceof EditTextPreference ? ((EditTextPreference) p).getText() : "";
			System.out.println(p.getKey() + " | " + p.getTitle() + " | enabled " + p.isEnabled() + " | " + state);
		}
		// The banner is looked up inside the fragment's view, so the settings layout must contain
		// R.id.adview or this line throws.
		View ad = fragment.getView().findViewById(R.id.adview);
		System.out.println("ad banner loaded: " + ad.isShown());
	}
}
