/*
 * Holds the splash screen until line data exists, then moves on. onCreate registers with
 * LineDataManager and checks for stored line summaries; onStart proceeds at once when they exist,
 * otherwise onDataLoaded proceeds once loading ends. If data arrives while stopped, hasSavedData
 * makes the next onStart proceed instead.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.content.Intent;
import android.os.Bundle;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

public class SplashActivity extends BaseActivity implements LineDataManager.DataLoadListener {

	private boolean hasSavedData = false;
	private boolean isStopped = false;

	/**
	 * Opens the alternate screen when shouldShowAlternate says so; otherwise opens MainActivity
	 * and finishes the splash.
	 */
	private void proceedToNext() {
		if (shouldShowAlternate()) {
			redirectToAlternate();
		} else {
			Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
			SplashActivity.this.startActivity(mainIntent);
			finish();
		}
	}

	@Override
	public void onDataLoaded() {
		hasSavedData = true;
		if (!isStopped) {
			proceedToNext();
		}
	}

	/**
	 * Empty, so back cannot leave the splash.
	 */
	@Override
	public  void onBackPressed() {
	}

	@Override
	public  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		LineDataManager.getInstance().addListener(this);

		hasSavedData = LineDataManager.getInstance().getLineSummaries(getApplicationContext()).size() != 0;
	}


	@Override
	protected void onDestroy() {
		// Unregisters so the manager keeps no reference to a destroyed activity.
		LineDataManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStopped = false;
		if (hasSavedData) {
			proceedToNext();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
	}
}
