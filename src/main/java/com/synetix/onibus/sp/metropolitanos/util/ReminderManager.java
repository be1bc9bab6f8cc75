/*
 * Schedules local reminder notifications and opens calendar event editors for bus times.
 * scheduleNotification builds a Notification, wraps it in a broadcast intent for
 * NotificationPublisher, and sets an RTC_WAKEUP alarm at the given time minus timeBefore. When the
 * alarm fires, NotificationPublisher posts the notification. On API 26+ createNotificationChannel
 * has to run before such notifications can appear. addToCalendar first checks hasCalendarApp,
 * which resolves the same event-editing intent, before starting it.
 */
package com.synetix.onibus.sp.metropolitanos.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.activities.MainActivity;

import java.util.Calendar;
import java.util.Random;

@SuppressWarnings("SpellCheckingInspection")
public class ReminderManager {
	/**
	 * Holds no state, so the single shared instance only groups the helper methods.
	 */
	private static ReminderManager instance;

	private ReminderManager() {
	}

	/**
	 * Builds an event lasting one minute: a time of 1,000,000 ms gives beginTime 1,000,000 and
	 * endTime 1,060,000. The calendar app reads beginTime, endTime, allDay and title from these
	 * extras.
	 */
	private Intent createEventIntent(Calendar time, String lineName) {
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setType("vnd.android.cursor.item/event");
		calIntent.putExtra("beginTime", time.getTimeInMillis());
		calIntent.putExtra("allDay", false);
		calIntent.putExtra("endTime", time.getTimeInMillis() + 60 * 1000);
		calIntent.putExtra("title", lineName);

		return calIntent;
	}

	public static ReminderManager getInstance() {
		if (instance == null)
			instance = new ReminderManager();

		return instance;
	}

	/**
	 * Tapping the notification opens MainActivity in a fresh task. The channel id must equal the
	 * one created in createNotificationChannel for the notification to show on API 26+.
	 */
	private Notification buildNotification(Context context, String title, String text) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 is used for every notification; all of them open MainActivity the same
		// way.
		PendingIntent pintent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(context, "ntf_channel_com.synetix.onibus.sp.metropolitanos")
				.setSmallIcon(R.drawable.ic_stat_notification)
				.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary_color_accent))
				.setContentTitle(title)
				.setContentText(text)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentIntent(pintent)
				.setAutoCancel(true);

		return nbuilder.build();
	}

	public boolean hasCalendarApp(Context context) {
		if (context == null)
			return false;

		PackageManager packageManager = context.getPackageManager();
		// The current time and "test" title are throwaway values, since resolving depends on the
		// intent's action and type, not its extras.
		Intent intent = createEventIntent(Calendar.getInstance(), "test");

		// null means no installed activity handles editing a calendar event.
		return intent.resolveActivity(packageManager) != null;
	}

	/**
	 * Creating a channel with an existing id again updates its name and description instead of
	 * adding a second channel.
	 */
	public void createNotificationChannel(Context context) {
		// NotificationChannel only exists on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.app_name);
			String description = context.getString(R.string.ntf_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("ntf_channel_com.synetix.onibus.sp.metropolitanos", name, importance);
			channel.setDescription(description);
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

			notificationManager.createNotificationChannel(channel);
		}
	}

	public boolean scheduleNotification(Context context, String title, String text, Calendar time, long timeBefore) {// timeBefore is how long (in millis) before the given time the notification fires
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		// The notification id and the request code are drawn independently from the whole int range,
		// so that two pending reminders don't share one PendingIntent (or one notification).
		notificationIntent.putExtra("notification-id", new Random().nextInt());
		// The Notification is built now and parcelled into the intent, so title and text are fixed
		// at scheduling time.
		notificationIntent.putExtra("notification", buildNotification(context, title, text));
		// FLAG_ONE_SHOT allows the PendingIntent to be sent once, which matches a single alarm
		// firing.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		// Example: a time of 18:30 with timeBefore 600000 ms gives a reminder at 18:20.
		long remindAt = time.getTimeInMillis() - timeBefore;

		// A reminder time already in the past returns false and sets no alarm; the PendingIntent
		// built above is then never scheduled.
		if (remindAt < System.currentTimeMillis())
			return false;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From KitKat on, set may be batched and delayed by the system, so setExact keeps the
		// reminder at remindAt; before that, set was already exact.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, remindAt, pendingIntent);
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, remindAt, pendingIntent);

		return true;
	}

	public void addToCalendar(Context context, Calendar time, String lineName) {
		// Without a handler, startActivity would throw ActivityNotFoundException; this check also
		// covers a null context, so the call simply does nothing.
		if (!hasCalendarApp(context))
			return;

		Intent calIntent = createEventIntent(time, lineName);
		context.startActivity(calIntent);
	}

}
