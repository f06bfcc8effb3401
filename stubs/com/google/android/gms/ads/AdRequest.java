// Stand-in for the ad SDK's AdRequest (the SDK is not served here): a request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
