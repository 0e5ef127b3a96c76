/*
 * Plain stand-in for the ad service's listener, written for this project (see AdView).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
