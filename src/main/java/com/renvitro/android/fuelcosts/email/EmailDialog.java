package com.renvitro.android.fuelcosts.email;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Utils;

/**
 * Dialog to collect notification e-mail address.
 * Implementation of the dialog is in constructor:
 * 
 * <pre>
 * <code>
 * EmailDialog emailDialog = new EmailDialog(
 * ...
 * @Override
 * public void onClick(View v) {
 * 		emailDialog.show();
 * }
 * ...
 * </code>
 * </pre>
 * 
 * @see OnHandleEmailListener
 * 
 */
public class EmailDialog {

	/**
	 * Dialog object
	 */
	private final Dialog mDialog;

	/**
	 * OK button
	 */
	private Button mOkButton;
	
	/**
	 * Cancel button
	 */
	private Button mCancelButton;

	/**
	 * Handler to be invoked if user clicks OK.
	 * Receives the entered e-mail address.
	 */
	final OnHandleEmailListener mOnHandleEmailListener;

	/**
	 * 
	 * @param activity	Owner of dialog
	 * @param onHandleEmailListener Listener to retrieve entered email
	 * @param dialogTitle Resource ID of the dialog title
	 * @param emailToOffer E-mail address proposed in the edit field
	 * @param editHint Resource ID of the hint shown when no address is proposed
	 */
	public EmailDialog(final Activity activity,
			OnHandleEmailListener onHandleEmailListener,
			int dialogTitle, 
			String emailToOffer,
			int editHint) {
		// Stored before any view is wired so the OK handler can call the listener.
		mOnHandleEmailListener = onHandleEmailListener;

		// The dialog is owned by this object; callers show and dismiss it only through show() and
		// dismiss().
		mDialog = new Dialog(activity);
		mDialog.setContentView(R.layout.email_dialog);
		mDialog.getWindow().getAttributes().windowAnimations = 
				R.style.custom_dialog_animation;
		// Needed because the OK handler builds its warning toast from getOwnerActivity().
		mDialog.setOwnerActivity(activity);

		setOkButton();
		setCancelButton();

		// Set text for view
		TextView textView = 
				(TextView)mDialog.findViewById(android.R.id.title);	// title

		// dialogTitle is a string resource ID, not text.
		textView.setText(dialogTitle);
		textView.setBackgroundColor(
				activity.getResources().getColor(R.color.app_grey));
		textView.setSingleLine(false);
		
		// Propose to default e-mail
		EditText editView = (EditText)mDialog.findViewById(R.id.emailValue);	// value
		// A null or empty address leaves the field blank and shows the hint instead.
		if (emailToOffer != null && emailToOffer.length() > 0) {
			editView.setText(emailToOffer);
		}
		else {
			editView.setHint(editHint);
		}

		// Let the dialog take input focus and show the soft keyboard
		mDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The flags are cleared first so the edit field can take focus and the keyboard can
		// appear.
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Define OK button
	 */
	private void setOkButton() {                   	
		mOkButton = (Button)mDialog.findViewById(R.id.buttonOK);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailValue = getEmailValue();
				// An invalid address keeps the dialog open with a warning, so the user can correct
				// it.
				if (!Utils.validateEmailAddress(emailValue)) {
					Utils.getCustomToast(mDialog.getOwnerActivity(),
							R.drawable.warning, 
							mDialog.getOwnerActivity().getString(R.string.msg_data_auto_backup_email_invalid))
							.show();
				}
				else try { 
					// Dismissed only after the listener returns. If it throws
					// NumberFormatException, the dialog stays open.
					mOnHandleEmailListener.handleEmail(emailValue);
					mDialog.dismiss();
				} catch (NumberFormatException e) {
				}
			}
		});
	}

	private void setCancelButton() {                   	
		mCancelButton = (Button)mDialog.findViewById(R.id.buttonCancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so any cancel listener on the dialog is
				// notified.
				mDialog.cancel();
			}
		});
	}
	
	/*
	 * Public methods
	 */
	/**
	 * Get value entered on dialog
	 * 
	 * @return	Value entered on dialog
	 */
	public String getEmailValue() {
		EditText text = 
				(EditText)mDialog.findViewById(R.id.emailValue);

		return text.getText().toString();
	}
	
	/**
	 * Show value entry dialog
	 */
	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
