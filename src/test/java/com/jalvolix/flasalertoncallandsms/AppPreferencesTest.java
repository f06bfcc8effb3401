/*
 * Robolectric tests that drive the launcher's settings screen the way a user would and check what
 * it stores, enables and shows. Each test calls start, which seeds the default SharedPreferences,
 * launches the launcher activity through Start.launch and keeps its PreferenceFragment. The
 * helpers click, pick and type then act on that fragment's list rows and dialogs. They idle the
 * main looper so that posted work has run before the asserts. assertEnabled packs the enabled
 * flags of a group of keys into one string, so one assertion covers the whole group.
 */
package com.jalvolix.flasalertoncallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

	private Activity activity;
	private PreferenceFragment fragment;

	/**
	 * stored holds alternating key and value pairs: a Boolean value is written with putBoolean,
	 * anything else is cast to String, so another type throws ClassCastException and an odd length
	 * throws ArrayIndexOutOfBoundsException. Calling it again in the same test launches a fresh
	 * activity and replaces both fields, keeping earlier stored values.
	 */
	private void start(Object... stored) throws Exception {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < stored.length; i += 2) {
			if (stored[i + 1] instanceof Boolean) {
				editor.putBoolean((String) stored[i], (Boolean) stored[i + 1]);
			} else {
				editor.putString((String) stored[i], (String) stored[i + 1]);
			}
		}
		// commit writes synchronously, so the seeded values are already stored when the activity
		// reads them during launch.
		editor.commit();
		activity = Start.launch();
		// Expects the launcher activity to place its PreferenceFragment in android.R.id.content;
		// otherwise this is null or the cast fails.
		fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private Preference pref(String key) {
		return fragment.findPreference(key);
	}

	/** Clicks the preference's row in the screen's list, as a user's tap does. */
	private void click(String key) {
		ListView list = fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches rows by identity with the Preference object, so a key that is not a
			// top-level row clicks nothing and raises no error.
			if (list.getAdapter().getItem(i) == pref(key)) {
				list.performItemClick(null, i, i);
			}
		}
		// Runs queued main-thread work, such as showing a dialog or running change listeners,
		// before the caller inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry from a mode list's dialog. */
	private void pick(String key, int index) {
		click(key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a text into an edit field's dialog and presses OK. */
	private void type(String key, String text) {
		click(key);
		((EditTextPreference) pref(key)).getEditText().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asserts the enabled state of each key in order, as a string of 1s and 0s. */
	private void assertEnabled(String expected, String... keys) {
		StringBuilder actual = new StringBuilder();
		for (String key : keys) {
			actual.append(pref(key).isEnabled() ? '1' : '0');
		}
		// For keys a,b with a enabled and b disabled, the actual string is "10"; the failure
		// message names the keys in order.
		assertEquals(String.join(",", keys), expected, actual.toString());
	}

	private void assertMode(String key, String value) {
		assertEquals(value, ((ListPreference) pref(key)).getValue());
	}

	private boolean checked(String key) {
		return ((CheckBoxPreference) pref(key)).isChecked();
	}

	/**
	 * The order fixes each key's position in the strings passed to assertEnabled.
	 */
	private static final String[] FLASH_DEPENDENTS = { "incomming_call_key", "incomming_call_key_mode",
			"incomming_sms_key", "incomming_sms_key_mode", "mode_zero_call", "mode_two_call",
			"mode_zero_sms_one", "mode_zero_sms_two", "mode_two_sms" };

	@Test
	public void launcherOpensSettingsWithEveryPreferenceAndLoadedBanner() throws Exception {
		start();
		assertTrue(activity instanceof AppPreferences);
		assertEquals(15, fragment.getPreferenceScreen().getPreferenceCount());
		TextView ad = fragment.getView().findViewById(R.id.adview);
		// isShown is true only after loadAd has made the banner visible.
		assertTrue(ad.isShown());
		assertEquals("Ad", ad.getText().toString());
	}

	@Test
	public void flashSwitchStoredClearedDisablesEverything() throws Exception {
		start("flash_alert", false);
		assertFalse(checked("flash_alert"));
		assertEnabled("000000000", FLASH_DEPENDENTS);
	}

	@Test
	public void flashSwitchToggledSetsDependentsAndResetsModes() throws Exception {
		start();
		assertTrue(checked("flash_alert"));
		pick("incomming_call_key_mode", 2);
		pick("incomming_sms_key_mode", 1);
		// Turning the switch off also resets both mode lists to "0" after they were set to 2 and
		// 1.
		click("flash_alert");
		assertFalse(checked("flash_alert"));
		assertEnabled("000000000", FLASH_DEPENDENTS);
		assertMode("incomming_call_key_mode", "0");
		assertMode("incomming_sms_key_mode", "0");
		click("flash_alert");
		// Switching back on with both modes at "0" enables the switches, mode lists and mode-0
		// fields, but leaves mode_two_call and mode_two_sms disabled.
		assertEnabled("111110110", FLASH_DEPENDENTS);
	}

	@Test
	public void callSwitchClearedAtStartAndToggled() throws Exception {
		String[] keys = { "incomming_call_key_mode", "mode_zero_call", "mode_two_call" };
		// With the switch stored off, the mode list and both of its fields start disabled even
		// though the stored mode is "2".
		start("incomming_call_key", false, "incomming_call_key_mode", "2");
		assertFalse(checked("incomming_call_key"));
		assertEnabled("000", keys);
		click("incomming_call_key");
		// After the click the mode reads "0", so only mode_zero_call among the two fields is
		// enabled, giving "110".
		assertEnabled("110", keys);
		assertMode("incomming_call_key_mode", "0");
		pick("incomming_call_key_mode", 2);
		click("incomming_call_key");
		assertEnabled("000", keys);
		assertMode("incomming_call_key_mode", "0");
	}

	@Test
	public void smsSwitchClearedAtStartResetsModeAndToggled() throws Exception {
		String[] keys = { "incomming_sms_key_mode", "mode_zero_sms_one", "mode_zero_sms_two", "mode_two_sms" };
		start("incomming_sms_key", false, "incomming_sms_key_mode", "1");
		assertEnabled("0000", keys);
		// Unlike the call switch, the mode already reads "0" right after launch, before any click.
		assertMode("incomming_sms_key_mode", "0");
		click("incomming_sms_key");
		assertEnabled("1110", keys);
		pick("incomming_sms_key_mode", 1);
		click("incomming_sms_key");
		assertEnabled("0000", keys);
		assertMode("incomming_sms_key_mode", "0");
	}

	@Test
	public void callModeEnablesItsFieldsAtStartAndOnChange() throws Exception {
		String[] fields = { "mode_zero_call", "mode_two_call" };
		// Call mode 0 enables only mode_zero_call, mode 1 enables neither field, and mode 2
		// enables only mode_two_call. Each pass launches at one mode and picks the next
		// cyclically, so mode 2 picks (2+1)%3 = 0 and expects "10".
		String[] enabled = { "10", "00", "01" };
		for (int mode = 0; mode < 3; mode++) {
			start("incomming_call_key_mode", String.valueOf(mode));
			assertEnabled(enabled[mode], fields);
			pick("incomming_call_key_mode", (mode + 1) % 3);
			assertEnabled(enabled[(mode + 1) % 3], fields);
			assertMode("incomming_call_key_mode", String.valueOf((mode + 1) % 3));
		}
	}

	@Test
	public void smsModeEnablesItsFieldsAtStartAndOnChange() throws Exception {
		String[] fields = { "mode_zero_sms_one", "mode_zero_sms_two", "mode_two_sms" };
		String[] enabled = { "110", "001" };
		for (int mode = 0; mode < 2; mode++) {
			start("incomming_sms_key_mode", String.valueOf(mode));
			assertEnabled(enabled[mode], fields);
			// SMS has two modes, so 1 - mode flips 0 to 1 and back.
			pick("incomming_sms_key_mode", 1 - mode);
			assertEnabled(enabled[1 - mode], fields);
		}
	}

	@Test
	public void silentAndVibrateBoxesFollowAndSetTheRinger() throws Exception {
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// The ringer is set before start because the two boxes take their state from it at launch.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		start();
		assertFalse(checked("ring_alert"));
		assertTrue(checked("vibrate_alert"));
		// Checking ring_alert sets the ringer to silent and unchecks vibrate_alert; checking
		// vibrate_alert then sets vibrate and unchecks ring_alert.
		click("ring_alert");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(checked("vibrate_alert"));
		click("vibrate_alert");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertFalse(checked("ring_alert"));
		// Unchecking vibrate_alert returns the ringer to normal; checking then unchecking
		// ring_alert also ends in normal.
		click("vibrate_alert");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		click("ring_alert");
		click("ring_alert");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		start();
		assertTrue(checked("ring_alert"));
		assertFalse(checked("vibrate_alert"));
	}

	@Test
	public void turnOffPercentageIsKeptWithin0To100() throws Exception {
		start();
		// Each case is an input and the text expected afterwards: 150 is held at 100, while -5 and
		// an empty entry both give "0".
		String[][] cases = { { "50", "50" }, { "100", "100" }, { "150", "100" }, { "0", "0" }, { "-5", "0" }, { "", "0" } };
		for (String[] c : cases) {
			type("turn_off_percentage", c[0]);
			assertEquals(c[0], c[1], ((EditTextPreference) pref("turn_off_percentage")).getText());
		}
	}

	@Test
	public void aboutRowOpensAboutScreenWithLoadedBanner() throws Exception {
		start();
		click("dev_by");
		// getNextStartedActivity only returns the intent the click fired; the activity is built by
		// hand on the next line.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// The about layout's id is adView, differing in case from the settings screen's adview.
		TextView ad = about.findViewById(R.id.adView);
		assertTrue(ad.isShown());
		assertEquals("Ad", ad.getText().toString());
	}

	@Test
	public void videoRowOpensTheVideoAddress() throws Exception {
		start();
		click("video_key");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.youtube), intent.getDataString());
	}
}
