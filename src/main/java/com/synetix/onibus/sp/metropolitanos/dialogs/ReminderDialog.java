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

    private Calendar departureTime;
    private String departureLabel;
    private NumberPicker minutePicker;
    private ReminderListener reminderListener;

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
        frag.departureTime = time;
        frag.departureLabel = label;
        frag.setDismissListener(dismissListener);
        frag.reminderListener = listener;

        return frag;
    }

    @Override
    public void E0() {
        super.E0();
        final AlertDialog d = (AlertDialog) D1();
        try {
            d.setCancelable(false);
            d.setOnDismissListener(this.dismissListener);
            d.e(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleReminder();
                    B1();
                }
            });
            d.e(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCalendar();
                    B1();
                }});
        } catch (Exception ignored) {}
    }

    @Override
    public Dialog E1(Bundle savedInstanceState) {
        // Build dialog
        View customView = m().getLayoutInflater().inflate(R.layout.dialog_notification, null);
        TextView msgText = (TextView) customView.findViewById(R.id.input_msg);
        msgText.setText("Deseja criar um lembrete para o horário das " + departureLabel + "?");

        minutePicker = (NumberPicker) customView.findViewById(R.id.number_picker);
        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(30);
        minutePicker.setValue(15);
        final TextView label = (TextView) customView.findViewById(R.id.number_picker_text);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                label.setText(numberPicker.getValue() > 1 ? "Minutos" : "Minuto");
            }
        });

        AlertDialog dialog = null;

        try {
            final boolean hasCalendar = ReminderManager.getInstance().isCalendarAvailable(m());

            final AlertDialog.Builder builder = new AlertDialog.Builder(m());
            builder.l(customView);
            builder.i("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    scheduleReminder();
                    B1();
                }
            });
            builder.f("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    B1();
                }
            });
            if (hasCalendar) {
                builder.g("Agenda", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        B1();
                        addToCalendar();
                    }
                });
            }
            dialog = builder.a();
        } catch (Exception ignored) {}

        return dialog;
    }

    private DialogInterface.OnDismissListener dismissListener;

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void addToCalendar() {

        LineDataManager.getInstance().logEvent(v(), "time_notification_alarm");

        String line = LineDataManager.getInstance().getLastLine().getName();
        String title = line + " - sai às " + departureLabel;
        ReminderManager.getInstance().addCalendarEvent(v(), departureTime, title);
    }

    private void scheduleReminder() {
        Linha linha = LineDataManager.getInstance().getLastLine();
        String title = "Sai às " + departureLabel;
        int minutes = minutePicker.getValue();
        if (ReminderManager.getInstance().scheduleNotification(v(), linha.getName(), title,
                departureTime, minutes * 60 * 1000) &&
                reminderListener != null) {
            LineDataManager.getInstance().logEvent(v(), "time_notification_scheduled");
            reminderListener.onReminderSet(departureTime.getTimeInMillis() - minutes * 60 * 1000);
        }
        else {
            LineDataManager.getInstance().logEvent(v(), "time_notification_scheduled_failed");
        }
    }
}
