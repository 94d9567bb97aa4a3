/*
 * Asks the user to confirm deleting a saved card token in an alert dialog. The static show method
 * creates the fragment, stores the caller's listener and shows it under a fixed tag. The delete
 * button reports to that listener, while cancel, back or a touch outside only closes the dialog.
 * Start and stop are reported to the monitoring agent in the same way as in BaseFragment.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.evlanix.mobile.android.sdk.R;

@Instrumented
public class ConfirmDeleteTokenDialog extends DialogFragment {

    /**
     * Set only through setListener, so a dialog the framework recreates after a configuration
     * change starts with null here, and the delete button then only closes the dialog.
     */
    private OnDeleteConfirmedListener listener;

    public static void show(FragmentManager fragmentManager,
                            OnDeleteConfirmedListener listener) {
        // A null manager returns silently, and the listener is never called.
        if (fragmentManager == null) return;
        ConfirmDeleteTokenDialog dialog = new ConfirmDeleteTokenDialog();
        dialog.setListener(listener);
        // The fixed tag lets the fragment manager find this dialog by name.
        dialog.show(fragmentManager, "com.evlanix.mobile.android.tag.CONFIRM_DELETE_TOKEN_CREDIT_CARD_DIALOG");
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_TermsAndConditions)
                .setPositiveButton(R.string.positive_button_delete_credit_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is reported only from the positive button, and only when a
                        // listener is set.
                        if (listener != null)
                            listener.onDeleteConfirmed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage(R.string.content_dialog_delete_credit_card);
        AlertDialog alertDialog = builder.create();
        // A touch outside cancels the dialog without calling the listener.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    public void setListener(OnDeleteConfirmedListener listener) {
        this.listener = listener;
    }

    /**
     * onDeleteConfirmed is called only when the user confirms the deletion.
     */
    public interface OnDeleteConfirmedListener {
        void onDeleteConfirmed();
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
