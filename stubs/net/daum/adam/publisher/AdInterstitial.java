/*
 * Stand-in for the ad service's full-screen ad, with the members the project calls. There is no ad
 * server here, so loadAd shows nothing.
 */
package net.daum.adam.publisher;

import android.app.Activity;

public class AdInterstitial {
    public AdInterstitial(Activity activity) {
    }

    public void setClientId(String clientId) {
    }

    public void loadAd() {
    }
}
