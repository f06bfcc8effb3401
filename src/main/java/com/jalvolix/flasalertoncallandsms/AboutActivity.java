/*
 * Shows the about screen with a banner ad; onCreate finds the ad view once, and onResume sends a
 * fresh ad request each time the screen comes back to the front.
 */
package com.jalvolix.flasalertoncallandsms;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutActivity extends Activity {

	private AdView bannerAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupAds();

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.showAds();
	}

	private void setupAds() {
		bannerAd = this.findViewById(R.id.adView);
	}

	private void showAds() {
		bannerAd.loadAd(new AdRequest.Builder().build());
	}

}
