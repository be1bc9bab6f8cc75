// Stand-in for Google Play services' availability check: the stand-ins in stubs/ need no Play
// services app, so it answers that the services are present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Always 0: the services are present. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** A plain dialog saying the services are missing; unused while the check answers 0. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // requestCode is ignored here; the real dialog's button uses it to start the services'
        // update screen.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play Services")
                .setMessage("O Google Play Services não está disponível neste aparelho (código "
                        + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
