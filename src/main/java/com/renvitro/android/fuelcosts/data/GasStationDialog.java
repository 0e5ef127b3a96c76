/*
 * Builds a dialog that lists each gas station from EventList.getGasStationsWithEventCount,
 * most-used first, as an editable row with its event count and an update button. It reuses the
 * fuel type dialog and row layouts, including the editTextFuelType id, and changes only the title
 * text. The EditText's tag keeps the last saved name; update compares the edited text with it and,
 * when they differ, renames the station in the stored events via
 * EventList.updateGasStationsInEvents, then moves the tag and notifies the
 * GasStationUpdateListener. Callers construct it and call show.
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

public class GasStationDialog {

    private final Dialog dialog;
    private Button cancelButton;

    public GasStationDialog(final Activity activity, final GasStationUpdateListener updateListener){
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.fuel_type_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation;

        // Styles the standard dialog title view and sets the gas station label.
        TextView tv = (TextView) dialog.findViewById(android.R.id.title);
        tv.setBackgroundColor(activity.getResources().getColor(R.color.app_grey));
        tv.setText(activity.getResources().getString(R.string.label_gas_station));
        tv.setTextSize(20);

        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout parentLayout = (LinearLayout) dialog.findViewById(R.id.parentLayout);

        List<GasStationEntry> entries = EventList.getGasStationsWithEventCount();
        // With a null list only the cancel button is shown; otherwise the list is sorted in place.
        if (entries != null) {
            Collections.sort(entries, sortComparator);
            for (GasStationEntry gse : entries) {
                View infoView = inflater.inflate(R.layout.fuel_type_item, parentLayout, false);
                // set gas station name
                EditText gsView = (EditText) infoView.findViewById(R.id.editTextFuelType);
                // Null or empty names get no tag, so the click handler sees null and compares it
                // as an empty string.
                if (gse.getName() == null || gse.getName().length() == 0) {
                    gsView.setHint(R.string.label_unnamed);
                    gsView.setText("");
                }
                else {
                    gsView.setText(gse.getName());
                    gsView.setTag(gse.getName()); // hold initial value for later difference check
                }

                // set count of events
                TextView countView = (TextView) infoView.findViewById(R.id.textCount);
                countView.setText(activity.getResources().getString(R.string.label_event_count, gse.getEventCount()));

                // register update event for update button
                Button updateButton = (Button) infoView.findViewById(R.id.button_update);
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The EditText is looked up through the button's parent RelativeLayout, so
                        // both must stay in the same container in the row layout.
                        RelativeLayout rl = (RelativeLayout)v.getParent();
                        EditText etView = (EditText)rl.findViewById(R.id.editTextFuelType);
                        String initValue = (String)etView.getTag();
                        String newValue = etView.getText().toString();
                        // An empty-string default is passed to Utils.nvl for both values before
                        // comparing.
                        initValue = Utils.nvl(initValue, "");
                        newValue = Utils.nvl(newValue, "");
                        // Nothing happens unless the text differs from the last saved name.
                        if (newValue.compareTo(initValue) != 0) {
                            try {
                                EventList.updateGasStationsInEvents(activity, initValue, newValue);
                                // Updating the tag after a successful rename makes later presses
                                // compare against the new name; a failure keeps the old tag, skips
                                // the listener and shows a warning toast with the message.
                                etView.setTag(newValue);
                                updateListener.handleGasStationUpdate(initValue, newValue);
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
     * Dismisses without undoing renames already saved by update.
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
    private static Comparator<GasStationEntry> sortComparator = new Comparator<GasStationEntry>() {

        @Override
        public int compare(GasStationEntry c1, GasStationEntry c2) {
            // Yields 1 when c2 has more events, placing it first: counts 2 and 5 give compare(2,
            // 5) = 1, so 5 comes first; equal counts return 0 and stay in their original order.
            return c2.getEventCount() > c1.getEventCount() ? 1 : (c2.getEventCount() == c1.getEventCount() ? 0 : -1);
        }
    };

}
