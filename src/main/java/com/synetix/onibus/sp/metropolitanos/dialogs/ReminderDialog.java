/*
 * Asks whether to set a reminder for a departure time and lets the user pick how many minutes
 * before it, from 1 to 30, to be notified. newInstance puts the time and label in the fragment
 * arguments and keeps the listeners in fields. onCreateDialog reads the arguments back, inflates
 * the picker view and builds the buttons, and onStart then binds the Sim and Agenda buttons again.
 * Sim schedules a notification through ReminderManager and, on success, tells the ReminderListener
 * when it will fire. Agenda, built only when a calendar app is found, adds a calendar event titled
 * with the last opened line.
 */
package com.synetix.onibus.sp.metropolitanos.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.Linha;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;
import com.synetix.onibus.sp.metropolitanos.util.ReminderManager;

import java.util.Calendar;

public class ReminderDialog extends AppCompatDialogFragment {

    /**
     * Read from the arguments in onCreateDialog; scheduleReminder and addToCalendar use it, so
     * they rely on the dialog having been built first.
     */
    private Calendar departureTime;
    private String departureLabel;
    private NumberPicker minutePicker;
    private ReminderListener reminderListener;

    /**
     * Receives the moment the notification should fire, in epoch milliseconds, and only after
     * scheduling succeeds.
     */
    public interface ReminderListener {
        void onReminderSet(long when);
    }

    public ReminderDialog() {
    }

    public static ReminderDialog newInstance(final Calendar time,
                                             final String label,
                                             final DialogInterface.OnDismissListener dismissListener,
                                             final ReminderListener listener) {

        ReminderDialog frag = new ReminderDialog();
        // In the arguments, the time and label are there again when the dialog is recreated (a rotation).
        Bundle args = new Bundle();
        args.putSerializable("departureTime", time);
        args.putString("departureLabel", label);
        frag.setArguments(args);
        frag.setDismissListener(dismissListener);
        frag.reminderListener = listener;

        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Click listeners set on the buttons here take the place of the builder's handlers, so
        // these are the ones that run. The try block ends at the first failure, such as no neutral
        // button when no calendar app was found, and buttons already bound stay bound.
        final AlertDialog d = (AlertDialog) getDialog();
        try {
            // Not cancelable: back or a touch outside doesn't close it, so it ends only through a
            // button.
            d.setCancelable(false);
            // The caller's dismiss listener is attached to the dialog itself, so it runs after any
            // button dismisses it.
            d.setOnDismissListener(this.dismissListener);
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleReminder();
                    dismiss();
                }
            });
            d.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCalendar();
                    dismiss();
                }});
        } catch (Exception ignored) {}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        departureTime = (Calendar) getArguments().getSerializable("departureTime");
        departureLabel = getArguments().getString("departureLabel");
        // Build dialog
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification, null);
        TextView msgText = customView.findViewById(R.id.input_msg);
        msgText.setText("Deseja criar um lembrete para o horário das " + departureLabel + "?");

        minutePicker = customView.findViewById(R.id.number_picker);
        // Range is 1 to 30 minutes before departure, starting at 15; the value is read only when
        // Sim is pressed.
        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(30);
        minutePicker.setValue(15);
        final TextView label = customView.findViewById(R.id.number_picker_text);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Singular only at 1: moving from 2 to 1 shows Minuto, and any higher value shows
                // Minutos.
                label.setText(numberPicker.getValue() > 1 ? "Minutos" : "Minuto");
            }
        });

        AlertDialog dialog = null;

        try {
            // Decides whether the Agenda button is built at all.
            final boolean hasCalendar = ReminderManager.getInstance().hasCalendarApp(getActivity());

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(customView);
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    scheduleReminder();
                    dismiss();
                }
            });
            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
            if (hasCalendar) {
                builder.setNeutralButton("Agenda", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                        addToCalendar();
                    }
                });
            }
            dialog = builder.create();
        } catch (Exception ignored) {}

        return dialog;
    }

    private DialogInterface.OnDismissListener dismissListener;

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void addToCalendar() {

        LineDataManager.getInstance().logEvent(getContext(), "time_notification_alarm");

        // The event title uses the last line held by LineDataManager, not a line passed to this
        // dialog.
        String line = LineDataManager.getInstance().getLastLine().getName();
        String title = line + " - sai às " + departureLabel;
        ReminderManager.getInstance().addToCalendar(getContext(), departureTime, title);
    }

    private void scheduleReminder() {
        Linha linha = LineDataManager.getInstance().getLastLine();
        String title = "Sai às " + departureLabel;
        // Lead time in milliseconds: 15 minutes gives 15 * 60 * 1000 = 900000, and 30 minutes
        // gives at most 1800000, well inside int range.
        int minutes = minutePicker.getValue();
        if (ReminderManager.getInstance().scheduleNotification(getContext(), linha.getName(), title,
                departureTime, minutes * 60 * 1000)) {
            LineDataManager.getInstance().logEvent(getContext(), "time_notification_scheduled");
            // The listener gets the departure minus the lead time, so a 10:00 departure with 15
            // minutes yields the epoch millis of 09:45.
            if (reminderListener != null)
                reminderListener.onReminderSet(departureTime.getTimeInMillis() - minutes * 60 * 1000);
        }
        else {
            // A failed schedule logs its own event and never calls the listener.
            LineDataManager.getInstance().logEvent(getContext(), "time_notification_scheduled_failed");
        }
    }
}
