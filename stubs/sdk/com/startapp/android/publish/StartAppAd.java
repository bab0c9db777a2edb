/*
 * Stand-in for the StartApp ads SDK's StartAppAd, which is not served by any registry. Ads are not
 * rebuilt; the app only declares a field of this type and calls nothing on it.
 */
package com.startapp.android.publish;

/**
 * Empty, unlike StartApp's ad class.
 */
public class StartAppAd {
}
