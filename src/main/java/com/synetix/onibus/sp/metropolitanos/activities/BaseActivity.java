/*
 * Base for the app's screens: it prepares Firebase Remote Config in onCreate, routes view
 * inflation through ViewPump, and manages one banner ad whose lifecycle follows the activity's
 * pause, resume and destroy. Subclasses call loadAd with the id of a LinearLayout to create the
 * banner there, and redirectToAlternate to leave for AlternateActivity when the remote value
 * alternate_package_link is non-empty. remoteConfig is only assigned in onCreate, so the Remote
 * Config helpers must run after it.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.synetix.onibus.sp.metropolitanos.R;

public class BaseActivity extends AppCompatActivity
{
    protected AdView   adView;
    protected FirebaseRemoteConfig   remoteConfig;

    /**
     * Width in dp is the screen's pixel width divided by its density, truncated: 1080 px at
     * density 2.625 gives 411. Any exception while measuring or sizing falls back to the fixed
     * standard banner size.
     */
    private AdSize createAdSize() {
        AdSize adSize;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);
            // Applying the size to AdMob
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(BaseActivity.this, adWidth);
        }
        catch (Exception e)
        {
            adSize = AdSize.BANNER;
        }

        return adSize;
    }

    private void setupAd(int adPlaceHolder) {
        final LinearLayout container = findViewById(adPlaceHolder);
        // The container stays invisible, still holding its space, until the listener learns the
        // ad's outcome: GONE on failure so it takes no room, VISIBLE once loaded.
        container.setVisibility(View.INVISIBLE);
        container.removeAllViews();
        // The ad view it held is released before its place is taken
        if (adView != null)
            adView.destroy();
        // Create an ad
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));
        container.addView(adView);
        adView.setAdSize(createAdSize());
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                container.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    protected void hideKeyboard(View view)
    {
        // Does nothing for a null view; otherwise closes the soft keyboard for the window the view
        // belongs to.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void redirectToAlternate()
    {
        if(shouldShowAlternate())
        {
            startActivity(new Intent(this, AlternateActivity.class));
            // finish removes this screen, so going back does not return to it.
            finish();
        }
    }

    protected void loadAd(int adPlaceHolder)
    {
        setupAd(adPlaceHolder);
    }

    protected boolean shouldShowAlternate()
    {
        // True only when the string is non-null and non-empty.
        String packageLink = remoteConfig.getString("alternate_package_link");
        return !(packageLink == null || packageLink.isEmpty());
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Set up Remote Config
        FirebaseRemoteConfigSettings firebaseConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        // Default settings are applied and the in-app defaults are registered; both calls are
        // asynchronous and nothing here fetches remote values.
        remoteConfig.setConfigSettingsAsync(firebaseConfigSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Override
    protected void onDestroy()
    {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // The banner is paused and resumed with the activity and destroyed with it; each call is
        // skipped when no ad view exists yet.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
