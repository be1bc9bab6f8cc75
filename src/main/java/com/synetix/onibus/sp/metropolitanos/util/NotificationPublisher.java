/*
 * Broadcast receiver that posts the Notification carried in the intent's "notification" extra. It
 * uses the id in "notification-id", or 0 if that extra is missing. ReminderManager schedules these
 * intents as alarms.
 */
package com.synetix.onibus.sp.metropolitanos.util;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public class NotificationPublisher extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Notification n = intent.getParcelableExtra("notification");
		int id = intent.getIntExtra("notification-id", 0);
		NotificationManagerCompat
				.from(context)
				.notify(id, n);
	}

}
