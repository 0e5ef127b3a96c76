/*
 * Builds a dialog that lists each fuel type returned by EventList.getFuelTypesWithEventCount,
 * ordered by descending event count, one editable row per type. A row shows the name, or an
 * unnamed hint when the name is empty, the number of events using it, and an update button. The
 * EditText's tag holds the last saved name; pressing update compares the edited text with it and,
 * when they differ, renames the type in the stored events through
 * EventList.updateFuelTypesInEvents, moves the tag to the new name and notifies the
 * FuelTypeUpdateListener. Callers construct it and then call show.
 */
package com.renvitro.android.fuelcosts.data;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FuelTypeDialog {

    private final Dialog dialog;
    private Button cancelButton;

    public FuelTypeDialog(final Activity activity, final FuelTypeUpdateListener updateListener){
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.fuel_type_dialog);
        // Applies the app's custom enter and exit animation style to the dialog window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation;

        // Restyles the standard dialog title view with the app grey background, the fuel type
        // label and larger text.
        TextView tv = (TextView) dialog.findViewById(android.R.id.title);
        tv.setBackgroundColor(activity.getResources().getColor(R.color.app_grey));
        tv.setText(activity.getResources().getString(R.string.label_fuel_type));
        tv.setTextSize(20);

        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout parentLayout = (LinearLayout) dialog.findViewById(R.id.parentLayout);

        List<FuelTypeEntry> entries = EventList.getFuelTypesWithEventCount();
        // A null list leaves only the cancel button; Collections.sort reorders the returned list
        // in place.
        if (entries != null) {
            Collections.sort(entries, sortComparator);
            for (FuelTypeEntry fte : entries) {
                // attachToRoot is false so the row gets the parent's layout params but is added
                // only at the end of the loop.
                View infoView = inflater.inflate(R.layout.fuel_type_item, parentLayout, false);
                // set fuel type name
                EditText ftView = (EditText) infoView.findViewById(R.id.editTextFuelType);
                // Null or empty names get no tag, so the tag later reads as null and is compared
                // as an empty string.
                if (fte.getName() == null || fte.getName().length() == 0) {
                    ftView.setHint(R.string.label_unnamed);
                    ftView.setText("");
                }
                else {
                    ftView.setText(fte.getName());
                    ftView.setTag(fte.getName()); // hold initial value for later difference check
                }

                // set count of events
                TextView countView = (TextView) infoView.findViewById(R.id.textCount);
                countView.setText(activity.getResources().getString(R.string.label_event_count, fte.getEventCount()));

                // register update event for update button
                Button updateButton = (Button) infoView.findViewById(R.id.button_update);
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the row from the clicked button's parent, which relies on the
                        // button and the EditText sharing one RelativeLayout in fuel_type_item.
                        RelativeLayout rl = (RelativeLayout)v.getParent();
                        EditText etView = (EditText)rl.findViewById(R.id.editTextFuelType);
                        String initValue = (String)etView.getTag();
                        String newValue = etView.getText().toString();
                        // Utils.nvl is given an empty-string default for both values, so an
                        // untagged unnamed row compares as empty.
                        initValue = Utils.nvl(initValue, "");
                        newValue = Utils.nvl(newValue, "");
                        // Only a real change starts an update: pressing update without editing, or
                        // retyping the same name, does nothing.
                        if (newValue.compareTo(initValue) != 0) {
                            try {
                                EventList.updateFuelTypesInEvents(activity, initValue, newValue);
                                // The tag moves only after the events were updated, so the next
                                // press compares against the newly saved name; on failure the tag
                                // stays, the listener is not called and a warning toast shows the
                                // message.
                                etView.setTag(newValue);
                                updateListener.handleFuelTypeUpdate(initValue, newValue);
                            } catch (OperationFailedException e) {
                                Utils.getCustomToast(activity, R.drawable.warning, activity.getResources().getString(R.string.msg_multiple_events_update_error) + e.getMessage()).show();
                            }
                        }
                    }
                });

                // add view to layout
                parentLayout.addView(infoView);
            }
        }

        setCancelButton();

    }

    /**
     * Closes the dialog; renames already applied with update remain stored.
     */
    private void setCancelButton() {
        cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }


    // sorts entries by descending event count
    private static Comparator<FuelTypeEntry> sortComparator = new Comparator<FuelTypeEntry>() {

        @Override
        public int compare(FuelTypeEntry c1, FuelTypeEntry c2) {
            // Returns 1 when c2 has more events, so c2 sorts first: counts 3 and 7 give compare(3,
            // 7) = 1 and the 7-event entry is listed first; equal counts give 0 and keep their
            // order, since Collections.sort is stable.
            return c2.getEventCount() > c1.getEventCount() ? 1 : (c2.getEventCount() == c1.getEventCount() ? 0 : -1);
        }
    };

}
