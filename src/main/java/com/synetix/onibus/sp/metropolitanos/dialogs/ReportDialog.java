/*
 * Lets the user report a problem with a bus line by choosing a category and, where needed, writing
 * a comment. The Enviar button sends the report through LineDataManager only when submitReport
 * accepts the input. On acceptance the ReportListener is told and the dialog closes; otherwise it
 * stays open so the input can be corrected. The line, listeners and views live in fields set by
 * newInstance and onCreateDialog; no arguments bundle is used.
 */
package com.synetix.onibus.sp.metropolitanos.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.Linha;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

public class ReportDialog extends AppCompatDialogFragment {

    private Linha line;
    private RadioGroup optionsGroup;
    private EditText commentInput;
    private ReportListener reportListener;

    public interface ReportListener {
        void onReportSubmitted();
    }

    public ReportDialog() {
    }

    public static ReportDialog newInstance(final Linha line,
                                           final DialogInterface.OnDismissListener dismissListener,
                                           final ReportListener listener) {

        ReportDialog frag = new ReportDialog();
        frag.setDismissListener(dismissListener);
        frag.line = line;
        frag.reportListener = listener;

        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding the buttons here takes the place of the builder's handlers. For Enviar this
        // means a rejected report leaves the dialog open instead of closing it on every press.
        final AlertDialog d = (AlertDialog) getDialog();
        try {
            // Cancelable: back or a touch outside closes it without sending anything.
            d.setCancelable(true);
            d.setOnDismissListener(this.dismissListener);
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (submitReport()) {
                        if (reportListener != null) reportListener.onReportSubmitted();
                        dismiss();
                    }
                }
            });
            d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception ignored) {}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build dialog
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_report, null);
        TextView msgText = customView.findViewById(R.id.input_msg);
        msgText.setText("Qual problema você quer reportar?");

        optionsGroup = customView.findViewById(R.id.radio_group);
        commentInput = customView.findViewById(R.id.input_comment);

        AlertDialog dialog = null;

        try {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(customView);

            builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (submitReport()) {
                        if (reportListener != null) reportListener.onReportSubmitted();
                        dismiss();
                    }
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
            dialog = builder.create();
        } catch (Exception ignored) {}

        return dialog;
    }

    private DialogInterface.OnDismissListener dismissListener;

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private boolean submitReport() {
        String requestType = null;
        // With nothing selected the id is -1, which matches no case, so requestType stays null and
        // nothing is sent.
        int id = optionsGroup.getCheckedRadioButtonId();
        switch (id) {
            case R.id.option_path:
                requestType = "itinerario";
                break;
            case R.id.option_line:
                requestType = "linha";
                break;
            case R.id.option_time:
                requestType = "horario";
                break;
            case R.id.option_other:
                requestType = "outro problema";
                break;
        }
        String requestReason = commentInput.getText().toString().trim();
        // A category is required, and the other-problem category also needs at least 3 characters
        // after trimming. For example, "  ab " trims to "ab", length 2, and is rejected. The other
        // categories accept an empty comment.
        if (requestType != null && (id != R.id.option_other || requestReason.length() >= 3)) {
            // Recreated (a rotation), the dialog has no line of its own: the line is the one last opened.
            LineDataManager.getInstance().reportProblem(getContext(), requestType, requestReason, (line != null ? line : LineDataManager.getInstance().getLastLine()).getName());
            return true;
        }
        // False keeps the dialog open and skips the listener.
        return false;
    }
}
