package com.renvitro.android.fuelcosts.odo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.data.Distance;

/**
 * Modal entry for one odometer reading. The typed value goes to the listener, and the dialog
 * closes only when that value parses.
 */
public class OdoDialog {

    private Button mOkButton;
    private Button mCancelButton;
    
    final OnHandleOdoListener mOnHandleOdoListener;

    private final Dialog mDialog;
    final Distance distanceMetrics;
    
    public OdoDialog(Context context, Distance distanceMetrics, long value, OnHandleOdoListener odoListener) {
        mOnHandleOdoListener = odoListener;//Set the odo Listener
        this.distanceMetrics = distanceMetrics;
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.odo_dialog);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation;
        setSaveLoadButton();
        setCancelButton();
        TextView title=(TextView)mDialog.findViewById(android.R.id.title);
        title.setText(R.string.label_odo_detail);
        title.setBackgroundColor(context.getResources().getColor(R.color.app_grey));
        title.setTextSize(18);
        EditText editOdo=(EditText)mDialog.findViewById(R.id.odoValue);
        // The current reading is shown as a hint, not as text, so the field starts empty.
        // Submitting it empty fails to parse and keeps the dialog open.
        editOdo.setHint(distanceMetrics.getODOStringValue(value));

        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); //remove NOT_FOCUSABLE and ALT_FOCUSABLE_IM so the keyboard can show

        // Opens the soft keyboard as soon as the dialog appears.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    private void setSaveLoadButton() {
        mOkButton = (Button) mDialog.findViewById(R.id.buttonOK);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For motor hours the input may be decimal and is scaled by 100, e.g. 12.5
                // becomes 1250. Any other metrics value needs a whole number, so "12.5" is
                // rejected there.
                int metrics=distanceMetrics.getMetrics();
                                    
                    // Unparsable input is swallowed. The dialog stays open with no message and the
                    // listener is not called.
                    try{
                        if(metrics==Distance.DISTANCE_METRICS_MTH) {
                            String hoursText = getOdoValue();
                            Double hours = Double.parseDouble(hoursText);
                            hours=hours*100;//the motor hours multiplied by 100 - this gives a whole number

                            // Rounded to whole hundredths: 1.13 * 100 is 112.99999999999999 in
                            // binary floating point, which longValue would cut to 112.
                            mOnHandleOdoListener.handleOdo(Math.round(hours));

                            mDialog.dismiss();

                        }
                        else{
                            String odoText=getOdoValue();
                            // parseLong rejects decimals, blanks and values outside the long
                            // range.
                            long odo=Long.parseLong(odoText);
                            mOnHandleOdoListener.handleOdo(odo);
                            mDialog.dismiss();
                        }
                    }catch(java.lang.NumberFormatException e) {
                        //ignore!
                    }


                }
        });
    }
    
    private void setCancelButton() {
        mCancelButton = (Button)mDialog.findViewById(R.id.buttonCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel rather than dismiss, so any cancel listener on the dialog runs. handleOdo
                // is never called on this path.
                mDialog.cancel();
            }
        });
    }

    /*
     * Get the string value from the odo input view.
     */
    public String getOdoValue() {
        // Reads the field on each call, so it returns whatever is typed at that moment. It is
        // empty if nothing was typed.
        EditText editOdo=(EditText)mDialog.findViewById(R.id.odoValue);
        return editOdo.getText().toString();
    }
    
    public void show() {
        mDialog.show();
    }
    
    public void dismiss() {
        mDialog.dismiss();
    }
}
