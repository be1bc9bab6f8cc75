package com.synetix.onibus.sp.metropolitanos.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivity;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivityTest;
import com.synetix.onibus.sp.metropolitanos.util.ReminderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every alarm scheduled in this test, which is how the schedule checks
     * below read them back.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /** The next departure of an "HH:mm" time, today or tomorrow. */
    private static long departure(String time) {
        // Uses today's date at the given hour and minute, with seconds and milliseconds zeroed so
        // the result compares exactly with the alarm's trigger time.
        Calendar cal = Calendar.getInstance();
        // The format must be "HH:mm": characters 0 to 1 give the hour, and everything after the
        // colon gives the minutes.
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long millis = cal.getTimeInMillis();
        // A time already past today moves to tomorrow by adding 86,400,000 ms; at 10:00, "05:00"
        // becomes 05:00 the next day.
        return millis < System.currentTimeMillis() ? millis + 86400000L : millis;
    }

    /** The position of a time more than half an hour ahead, so that 20 minutes before it is still to come. */
    private static int laterTime(GridView grid) {
        int position = 0;
        // Because of that rollover every departure lies ahead; the loop only skips times less than
        // 40 minutes away, which leaves room for the 20-minute lead plus the test's own run time.
        while (departure((String) grid.getItemAtPosition(position)) < System.currentTimeMillis() + 40 * 60000) {
            position++;
        }
        return position;
    }

    @Test
    public void reminderSetsAnExactAlarmThatPostsTheNotification() throws Exception {
        TimesActivity activity = TimesActivityTest.open("0290");
        GridView grid = TimesActivityTest.page(activity, 0).findViewById(R.id.timeTable);
        int position = laterTime(grid);
        long departure = departure((String) grid.getItemAtPosition(position));
        // The clicked child view, position and id are passed the way a real tap delivers them to
        // the grid's listener.
        grid.performItemClick(grid.getChildAt(position), position, position);
        TimesActivityTest.idle();

        // The reminder dialog is a DialogFragment, found by the tag the screen gives it.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notification");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        NumberPicker minutes = dialog.findViewById(R.id.number_picker);
        assertEquals(15, minutes.getValue());
        // Changing the picker from its default of 15 to 20 shows that the chosen value, not the
        // default, sets the lead time.
        minutes.setValue(20);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TimesActivityTest.idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time is the departure minus 20 × 60000 ms; for a 07:00 departure, the alarm
        // is set for 06:40.
        assertEquals(departure - 20 * 60000, alarm.getTriggerAtMs());
        // A zero window means an exact alarm, not one the system may batch.
        assertEquals(0, alarm.getWindowLengthMs());
        // The snackbar shows the trigger time, not the departure, formatted as HH:mm in the
        // default locale.
        String at = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(departure - 20 * 60000);
        assertEquals("Notificação agendada para " + at, TimesActivityTest.snackbar(activity));

        // The alarm goes off: its broadcast reaches NotificationPublisher, which posts the reminder
        alarm.operation.send();
        // Sending the stored PendingIntent stands in for the alarm going off; idling lets the
        // broadcast be handled.
        TimesActivityTest.idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Osasco (Terminal) - São Paulo (Metrô Barra Funda)",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sai às " + grid.getItemAtPosition(position),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A channel id must be set, or the notification would not be posted on Android 8 and
        // later.
        assertNotNull(notification.getChannelId());
    }

    @Test
    public void aReminderConfirmedAfterTheScreenTurnsIsScheduled() throws Exception {
        ActivityController<TimesActivity> controller = TimesActivityTest.open(TimesActivityTest.line("0290"));
        GridView grid = TimesActivityTest.page(controller.get(), 0).findViewById(R.id.timeTable);
        int position = laterTime(grid);
        long departure = departure((String) grid.getItemAtPosition(position));
        grid.performItemClick(grid.getChildAt(position), position, position);
        TimesActivityTest.idle();
        // The screen is recreated while the dialog is still open; the fragment manager restores
        // the dialog under the same tag.
        controller.recreate();
        TimesActivityTest.idle();

        DialogFragment fragment = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("notification");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The restored dialog still names the tapped time, so the time survived recreation.
        assertEquals("Deseja criar um lembrete para o horário das " + grid.getItemAtPosition(position) + "?",
                ((TextView) dialog.findViewById(R.id.input_msg)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TimesActivityTest.idle();
        // Confirming without touching the picker uses the default lead of 15 minutes.
        assertEquals(departure - 15 * 60000, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void eachReminderKeepsItsOwnAlarm() {
        // The reminders fall one hour apart, from 1 to 100 hours ahead, each with a 15-minute
        // lead.
        for (int i = 1; i <= 100; i++) {
            Calendar time = Calendar.getInstance();
            time.add(Calendar.HOUR_OF_DAY, i);
            assertTrue(ReminderManager.getInstance().scheduleNotification(context, "Linha", "Sai às", time, 15 * 60000));
        }
        // All 100 remain scheduled, so no reminder replaced another's alarm.
        assertEquals(100, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aReminderAlreadyPastIsRefused() {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 10);
        // A departure 10 minutes ahead with a 15-minute lead puts the trigger 5 minutes in the
        // past, so the call returns false.
        assertFalse(ReminderManager.getInstance().scheduleNotification(context, "Linha", "Sai às", soon, 15 * 60000));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
