/*
 * Builds the app's settings screen: the activity only installs a preference fragment, which loads
 * the preference tree from XML, looks up entries by key and attaches change listeners. A master
 * flash switch gates the call and SMS switches, each switch gates its mode list, and each mode
 * list enables the text fields that belong to the chosen mode; those fields are kept in fragment
 * members so the listeners can reach them. The ring and vibrate boxes mirror and set the system
 * ringer mode, the turn-off percentage is clamped to 0..100, and a banner ad is loaded in
 * onCreateView.
 */
package com.jalvolix.flasalertoncallandsms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("InflateParams")
public class AppPreferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment fills the activity's content view; replace rather than add keeps only one
		// fragment there.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment())
				.commit();

	}

	@SuppressLint("InflateParams")
	public static class MyPreferenceFragment extends PreferenceFragment {

		/**
		 * Assigned near the end of onCreate, after the ring listener that unchecks it is
		 * registered; that listener only runs on a later user change, by which time this is set.
		 */
		CheckBoxPreference vibrateChekBoxPreference;
		CheckBoxPreference ringChekBoxPreference;
		/**
		 * Ringer service handle, read at startup to set the ring and vibrate boxes and written by
		 * both their listeners.
		 */
		AudioManager audio;
		ListPreference callModes;
		private AdView adView;
		EditTextPreference modeZeroCallPreference;
		EditTextPreference modeTwoCallPreference;
		ListPreference smsModes;
		EditTextPreference modeZeroSmsOnePreference;
		EditTextPreference modeZeroSmsTwoPreference;
		EditTextPreference modeTwoSmsPreference;
		EditTextPreference turnOffEditTextPreference;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);


			// Mode value "0" pairs with mode_zero_call, "2" with mode_two_call, and "1" uses
			// neither field.
			callModes = (ListPreference) getPreferenceManager().findPreference(
					"incomming_call_key_mode");
			String mode = callModes.getValue();

			modeZeroCallPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_zero_call");

			modeTwoCallPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_two_call");
			// At startup these branches only disable fields, so a field not named for the current
			// mode keeps whatever enabled state the XML gives it.
			if (mode.equals("0")) {
				modeTwoCallPreference.setEnabled(false);
			} else if (mode.equals("1")) {
				modeTwoCallPreference.setEnabled(false);
				modeZeroCallPreference.setEnabled(false);
			} else if (mode.equals("2")) {
				modeZeroCallPreference.setEnabled(false);
			}
			// Setting the list's value from code does not call this listener, so the resets to the
			// first entry elsewhere set the field states themselves.
			callModes
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							String mode = (String) newValue;
							if (mode.equals("0")) {
								modeTwoCallPreference.setEnabled(false);
								modeZeroCallPreference.setEnabled(true);
							} else if (mode.equals("1")) {
								modeZeroCallPreference.setEnabled(false);
								modeTwoCallPreference.setEnabled(false);
							} else if (mode.equals("2")) {
								modeZeroCallPreference.setEnabled(false);
								modeTwoCallPreference.setEnabled(true);
							}

							return true;
						}
					});

			// SMS modes have only two branches: "0" uses the two mode_zero_sms fields, "1" uses
			// mode_two_sms.
			smsModes = (ListPreference) getPreferenceManager().findPreference(
					"incomming_sms_key_mode");
			String smsMode = smsModes.getValue();

			modeZeroSmsOnePreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_zero_sms_one");

			modeZeroSmsTwoPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_zero_sms_two");

			modeTwoSmsPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_two_sms");
			if (smsMode.equals("0")) {
				modeTwoSmsPreference.setEnabled(false);
			} else if (smsMode.equals("1")) {
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
			}
			smsModes.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String mode = (String) newValue;
					if (mode.equals("0")) {
						modeTwoSmsPreference.setEnabled(false);
						modeZeroSmsOnePreference.setEnabled(true);
						modeZeroSmsTwoPreference.setEnabled(true);
					} else if (mode.equals("1")) {
						modeZeroSmsOnePreference.setEnabled(false);
						modeZeroSmsTwoPreference.setEnabled(false);
						modeTwoSmsPreference.setEnabled(true);
					}

					return true;
				}
			});

			CheckBoxPreference flashChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("flash_alert");
			// The box is overwritten with the flag read through MainActivity's helper, with true
			// passed as the default.
			flashChekBoxPreference.setChecked(MainActivity
					.ReadFromSharedPreferencesBoolean(getActivity(),
							"flash_alert", true));

			// With flash off, every call and SMS control is disabled; the later switch checks
			// below only ever disable, so nothing here is re-enabled at startup.
			if (!flashChekBoxPreference.isChecked()) {
				findPreference("incomming_call_key")
						.setEnabled(false);
				findPreference("incomming_call_key_mode")
						.setEnabled(false);
				findPreference("incomming_sms_key")
						.setEnabled(false);
				findPreference("incomming_sms_key_mode")
						.setEnabled(false);
				modeZeroCallPreference.setEnabled(false);
				modeTwoCallPreference.setEnabled(false);
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
				modeTwoSmsPreference.setEnabled(false);
			}

			flashChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {

							// The call and SMS fields stay disabled while their own switch is cleared.
							boolean call = (Boolean) newValue
									&& ((CheckBoxPreference) findPreference("incomming_call_key")).isChecked();
							boolean sms = (Boolean) newValue
									&& ((CheckBoxPreference) findPreference("incomming_sms_key")).isChecked();
							// The sub-switches follow the master value alone, while their mode
							// lists and fields also need the sub-switch checked, e.g. flash on
							// with SMS cleared gives sms false and leaves the SMS list and fields
							// disabled.
							findPreference("incomming_call_key")
									.setEnabled((Boolean) newValue);
							findPreference("incomming_call_key_mode")
									.setEnabled(call);

							findPreference("incomming_sms_key")
									.setEnabled((Boolean) newValue);

							findPreference("incomming_sms_key_mode")
									.setEnabled(sms);

							modeZeroCallPreference.setEnabled(call);
							// Mode-two fields end up disabled and both lists go back to their
							// first entry, whatever mode was chosen before; setValueIndex does not
							// run the list listeners.
							modeTwoCallPreference.setEnabled(false);
							modeZeroSmsOnePreference
									.setEnabled(sms);
							modeZeroSmsTwoPreference.setEnabled(sms);
							modeTwoSmsPreference.setEnabled(false);

							callModes.setValueIndex(0);
							smsModes.setValueIndex(0);

							return true;
						}
					});

			CheckBoxPreference incommingCallChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("incomming_call_key");
			// Same pattern for the call switch: stored flag with default true, then its mode list
			// and fields are disabled when it is cleared.
			incommingCallChekBoxPreference.setChecked(MainActivity
					.ReadFromSharedPreferencesBoolean(getActivity(),
							"incomming_call_key", true));

			if (!incommingCallChekBoxPreference.isChecked()) {
				findPreference("incomming_call_key_mode")
						.setEnabled(false);
				modeZeroCallPreference.setEnabled(false);
				modeTwoCallPreference.setEnabled(false);
			}

			incommingCallChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {

							// Turning the call switch on enables the list and the mode-zero field,
							// and the list goes back to its first entry; turning it off disables
							// both. Mode two is disabled either way.
							findPreference("incomming_call_key_mode")
									.setEnabled((Boolean) newValue);

							modeZeroCallPreference.setEnabled((Boolean) newValue);
							modeTwoCallPreference.setEnabled(false);

							callModes.setValueIndex(0);
							return true;
						}
					});

			CheckBoxPreference incommingSmsChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("incomming_sms_key");
			incommingSmsChekBoxPreference.setChecked(MainActivity
					.ReadFromSharedPreferencesBoolean(getActivity(),
							"incomming_sms_key", true));

			if (!incommingSmsChekBoxPreference.isChecked()) {
				findPreference("incomming_sms_key_mode")
						.setEnabled(false);
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
				modeTwoSmsPreference.setEnabled(false);
				// At start, the SMS mode list is reset to its first entry only when the SMS switch
				// starts out cleared; toggling the switch always resets it.
				smsModes.setValueIndex(0);
			}

			incommingSmsChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {

							// Mirrors the call switch listener: both mode_zero_sms fields follow
							// the new value, mode_two_sms is disabled and the SMS list is reset.
							findPreference("incomming_sms_key_mode")
									.setEnabled((Boolean) newValue);
							modeZeroSmsOnePreference
									.setEnabled((Boolean) newValue);
							modeZeroSmsTwoPreference.setEnabled((Boolean) newValue);
							modeTwoSmsPreference.setEnabled(false);

							smsModes.setValueIndex(0);
							return true;
						}
					});

			ringChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("ring_alert");
			audio = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
			// The ring box is checked when the phone is currently silent, so it shows the live
			// ringer state rather than a stored choice.
			ringChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT);

			ringChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Clearing the box restores normal ringing; checking it silences the
							// phone and clears the vibrate box. setChecked does not call the
							// vibrate listener, so the ringer stays silent.
							if (!(Boolean) newValue) {
								audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							} else {
								audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								vibrateChekBoxPreference.setChecked(false);
							}

							return true;
						}
					});

			vibrateChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("vibrate_alert");
			
			// Checked when the ringer is in vibrate mode; since the ringer mode holds one value,
			// ring and vibrate never start both checked.
			vibrateChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
			
			vibrateChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Checking sets vibrate mode and clears the ring box without running
							// its listener; clearing sets normal ringing.
							if ((Boolean) newValue) {
								audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								ringChekBoxPreference.setChecked(false);
							} else {
								audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							}

							return true;
						}
					});

			// Tapping the developer entry opens AboutActivity.
			Preference aboutPrefernce = getPreferenceManager()
					.findPreference("dev_by");
			aboutPrefernce.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(),
							AboutActivity.class);
					getActivity().startActivity(intent);
					return true;
				}
			});

			Preference videoPreference = getPreferenceManager()
					.findPreference("video_key");
			videoPreference
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Opens the link stored in the youtube string resource with whatever
							// app handles ACTION_VIEW for it.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(getResources().getString(
											R.string.youtube))));
							return true;
						}

					});

			// Member field so the listener can rewrite the text it clamps.
			turnOffEditTextPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("turn_off_percentage");

			turnOffEditTextPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {

							// Clamp to 0..100; the clamped text is kept instead of the entered value
							int value;
							try {
								value = Integer.valueOf((String) newValue);
							} catch (NumberFormatException e) {
								// Empty or non-numeric text is rejected and the stored value stays.
								return false;
							}
							// E.g. "250" sets the text to "100" and returns false, so 250 is never
							// stored; "-5" becomes "0" the same way; "42" is accepted.
							if (value > 100) {
								turnOffEditTextPreference.setText("100");
								return false;
							} else if (value < 0) {
								turnOffEditTextPreference.setText("0");
								return false;
							}
							return true;
						}
					});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The custom layout is inflated with no parent; PreferenceFragment needs it to hold a
			// ListView with id android.R.id.list to show the preferences in.
			View v = inflater.inflate(R.layout.preferences_layout, null);

			adView = v.findViewById(R.id.adview);

			AdRequest adBannerRequest = new AdRequest.Builder().build();

			// A new ad request is sent each time the fragment's view is created, e.g. after a
			// configuration change.
			adView.loadAd(adBannerRequest);
			return v;
		}

	}
}
