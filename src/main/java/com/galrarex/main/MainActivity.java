/*
 * Calls Activity's own onCreate first, then hands this Activity to the BusinessAd singleton, so it
 * receives an Activity that has already been created.
 */
package com.galrarex.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: it hands itself to BusinessAd, which starts the SDK and the ads.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusinessAd.getInstance().init(this);
    }
}
