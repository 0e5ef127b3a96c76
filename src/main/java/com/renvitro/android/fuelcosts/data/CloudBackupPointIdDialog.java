/*
 * Collects a cloud backup point ID in an Android dialog built from a layout, with OK and cancel
 * buttons and the soft keyboard shown on open. OK reads the text field, checks it with
 * Utils.validateCloudBackupPointId, and either shows a warning toast and keeps the dialog open, or
 * hands the ID to the listener and dismisses. Callers construct it and then call show().
 */
package com.renvitro.android.fuelcosts.data;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Utils;

public class CloudBackupPointIdDialog {

    private final Dialog mDialog;

    private Button mOkButton;
    private Button mCancelButton;

    /**
     * Receives only IDs that passed validation, called from the OK handler.
     */
    final OnHandleCloudBackupPointIdListener mOnHandleCloudBackupListener;

    public CloudBackupPointIdDialog(Activity activity,
                         OnHandleCloudBackupPointIdListener onHandleCloudBackupListener, int dialogTitleAndroidId) {

        mOnHandleCloudBackupListener = onHandleCloudBackupListener;

        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.cloud_backup_point_id_dialog);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation;
        // The OK handler takes its toast context and strings from getOwnerActivity(), so the owner
        // must be set here.
        mDialog.setOwnerActivity(activity);

        setOkButton();
        setCancelButton();

        // The title is the dialog's own title view, set from the string resource ID passed to the
        // constructor.
        final TextView title = (TextView) mDialog.findViewById(android.R.id.title);
        title.setText(dialogTitleAndroidId);
        title.setBackgroundColor(activity.getResources().getColor(R.color.app_grey));

        // allow the soft keyboard and show it when the dialog opens
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Together with clearing the two flags above, this lets the ID field take keyboard input
        // as soon as the dialog appears.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Sets up the OK button, which validates the entered ID and passes it on.
     */
    private void setOkButton() {
        mOkButton = (Button) mDialog.findViewById(R.id.buttonOK);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String idValue = getIdValue();

                // Check ID value
                final boolean valueValid = Utils.validateCloudBackupPointId(idValue);

                // An invalid ID only warns; returning here leaves the dialog open so the entry can
                // be corrected.
                if (!valueValid) {
                    Utils.getCustomToast(
                            mDialog.getOwnerActivity(),
                            R.drawable.warning,
                            mDialog.getOwnerActivity()
                                    .getString(R.string.msg_data_cloud_backup_id_invalid))
                            .show();
                    return;
                }

                // If the listener throws NumberFormatException, dismiss is skipped and the dialog
                // stays open without a message.
                try {
                    // pass data and dismiss dialog
                    mOnHandleCloudBackupListener.handleCloudBackupPointId(idValue);

                    mDialog.dismiss();
                } catch (NumberFormatException e) {
                    // cannot parse value
                }
            }
        });
    }

    /**
     * Sets up the cancel button, which cancels the dialog.
     */
    private void setCancelButton() {
        mCancelButton = (Button) mDialog.findViewById(R.id.buttonCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
                mDialog.cancel();
            }
        });
    }

    /**
     * Reads the field anew on each call, so it reflects the current entry.
     */
    public String getIdValue() {
        EditText idField = (EditText) mDialog.findViewById(R.id.idValue);
        return idField.getText().toString();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss(){
        mDialog.dismiss();
    }
}
