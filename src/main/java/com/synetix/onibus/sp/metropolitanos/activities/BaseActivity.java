package com.synetix.onibus.sp.metropolitanos.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.e_2;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.h;
import com.google.firebase.remoteconfig.g;
import com.google.firebase.remoteconfig.m;
import com.synetix.onibus.sp.metropolitanos.R;

/**
 * Base for the app's screens. It provides remote config, an adaptive banner ad tied to the
 * activity lifecycle, and keyboard and redirect helpers.
 */
public class BaseActivity extends e_2
{
    protected h   adView;
    protected g   remoteConfig;

    private f_2 createAdSize() {
        f_2 adSize;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // This converts the screen width to density-independent units. For example, 1080 px at
            // density 3.0 gives 360.
            int adWidth = (int) (widthPixels / density);
            // Applying the size to AdMob
            adSize = f_2.a(BaseActivity.this, adWidth);
        }
        catch (Exception e)
        {
            // On any failure the banner falls back to a fixed size instead of an adaptive one.
            adSize = f_2.m;
        }

        return adSize;
    }

    private void setupAd(int adPlaceHolder) {
        final LinearLayout container = (LinearLayout) findViewById(adPlaceHolder);
        // The container stays hidden until the ad reports back. Clearing it first stops repeated
        // calls from stacking ad views.
        container.setVisibility(View.INVISIBLE);
        container.removeAllViews();
        // Create an ad
        adView = new h(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));
        container.addView(adView);
        adView.setAdSize(createAdSize());
        com.google.android.gms.ads.e_2 adRequest = new com.google.android.gms.ads.e_2.a().d();
        adView.b(adRequest);
        adView.setAdListener(new c_2() {
            @Override
            public void g(int i) {
                // This callback collapses the container completely, so an empty ad slot takes no
                // space.
                container.setVisibility(View.GONE);
                super.g(i);
            }

            @Override
            public void k() {
                container.setVisibility(View.VISIBLE);
                super.k();
            }
        });
    }

    protected void hideKeyboard(View view)
    {
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void redirectToAlternate()
    {
        // remoteConfig is only set in onCreate, so this must not run earlier. Finishing afterwards
        // keeps back navigation from returning here.
        if(shouldShowAlternate())
        {
            startActivity(new Intent(this, AlternateActivity.class));
            finish();
        }
    }

    protected void loadAd(int adPlaceHolder)
    {
        setupAd(adPlaceHolder);
    }

    protected boolean shouldShowAlternate()
    {
        String packageLink = remoteConfig.g("alternate_package_link");
        // Only a non-null, non-empty remote value counts as an alternate to show.
        return !(packageLink == null || packageLink.isEmpty());
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(e.a.a.a.g.b(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        remoteConfig = g.e();

        // Set up Remote Config
        m firebaseConfigSettings = new m.b_2().d();
        remoteConfig.o(firebaseConfigSettings);
        remoteConfig.p(R.xml.remote_config_defaults);
    }

    @Override
    protected void onDestroy()
    {
        // adView stays null until loadAd runs, so screens without ads skip these calls.
        if (adView != null)
            adView.a();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        if (adView != null)
            adView.c();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null)
            adView.d();
    }
}
