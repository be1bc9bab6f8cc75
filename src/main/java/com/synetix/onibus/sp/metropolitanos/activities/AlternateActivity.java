/*
 * Shows the link that remote config holds under alternate_package_link and, when the open button
 * is tapped, hands that same link to whichever app handles ACTION_VIEW.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synetix.onibus.sp.metropolitanos.R;

/**
 * Shown instead of the app when remote config gives an alternate_package_link: the user opens it.
 */
public class AlternateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alternate_activity);

        // Final so the click listener can capture it; the string shown and the string opened are
        // always the same.
        final String link = remoteConfig.getString("alternate_package_link");
        TextView linkText = findViewById(R.id.alternate_link);
        linkText.setText(link);
        findViewById(R.id.alternate_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }
}
