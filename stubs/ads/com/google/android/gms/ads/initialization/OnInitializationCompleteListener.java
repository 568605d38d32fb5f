package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad service's start listener: the stand-in never calls it.
 */
public interface OnInitializationCompleteListener {
}
