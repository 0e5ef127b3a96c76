/*
 * Edits a vehicle through one form that serves both creating and updating. onCreate wires the
 * views, and if the launching intent carries extras it loads the vehicle at the passed
 * vehicleIndex from VehicleList, fills the fields and shows the update button instead of the add
 * button. The two seek bars hold the distance and volume metric choices, and a change to either
 * rebuilds the consumption spinner's choices so its list follows the current pair. On add or
 * update the form is validated first, then its values are copied into a Vehicle that is handed to
 * VehicleList, after which the vehicle list screen is started; a failure shows a warning toast
 * instead.
 */
package com.renvitro.android.fuelcosts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renvitro.android.fuelcosts.data.Consumption;
import com.renvitro.android.fuelcosts.data.Distance;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.data.Volume;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.LinkedList;
import java.util.List;

public class VehicleAddActivity extends BaseActivity
{
    private EditText editTextName;
    private EditText editTextBrand;
    private EditText editTextModel;
    private EditText editTextRegplate;
    private EditText editTextNote;
    private ImageView indicatorImgName;
    private ImageView indicatorImgBrand;
    private ImageView indicatorImgModel;

    private SeekBar seekDistMetrics;
    private SeekBar seekVolumeMetrics;
    private Spinner consumptionSpinner;

    private ViewFlipper iconSwitcher;

    /**
     * Stays VEHICLE_UNDEFINED for a new vehicle and is set from the intent extras only in edit
     * mode; onMetricsClick uses it to decide whether a stored vehicle exists to read the
     * consumption metric from.
     */
    private long vehicleIndex = Constants.VEHICLE_UNDEFINED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_vehicle_new,
              R.string.title_activity_vehicle_add, null, false, null);

        editTextName  = (EditText) findViewById(R.id.editTextName);
        editTextBrand = (EditText) findViewById(R.id.editTextBrand);
        editTextModel = (EditText) findViewById(R.id.editTextModel);
        editTextRegplate    = (EditText) findViewById(R.id.editTextRegplate);
        editTextNote    = (EditText) findViewById(R.id.editTextNote);

        indicatorImgName  = (ImageView) findViewById(R.id.indicatorImgName);
        indicatorImgBrand = (ImageView) findViewById(R.id.indicatorImgBrand);
        indicatorImgModel = (ImageView) findViewById(R.id.indicatorImgModel);

        seekDistMetrics = (SeekBar) findViewById(R.id.seekDistMetrics);
        seekVolumeMetrics = (SeekBar) findViewById(R.id.seekVolumeMetrics);
        consumptionSpinner  = (Spinner) findViewById(R.id.spinner);

        View buttonAdd = findViewById(R.id.button_add);
        View buttonUpdate = findViewById(R.id.button_update);
        final View outerLayout = findViewById(R.id.outerlayout);

        Utils.setCustomItemBackgroud(this, R.id.nameLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.brandLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.modelLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.iconLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.regplateLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.noteLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.volumeMetricsLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.distMetricsLayout, outerLayout);
        Utils.setCustomItemBackgroud(this, R.id.consumptionLayout, outerLayout);

        iconSwitcher = (ViewFlipper) findViewById(R.id.iconSwitcher);
        ImageView iconSwitchLeft = (ImageView) findViewById(R.id.iconSwitchLeft);
        ImageView iconSwitchRight = (ImageView) findViewById(R.id.iconSwitchRight);

        iconSwitchLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iconSwitcher.showPrevious();
            }
        });
        iconSwitchRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iconSwitcher.showNext();
            }
        });

        seekDistMetrics.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Any progress change, including the setProgress calls in onCreate when they
                // change the value, rebuilds the consumption choices from the current distance and
                // volume metrics.
                updateConsumptionContentAdapter();
            }
        });

        seekVolumeMetrics.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                updateConsumptionContentAdapter();
            }
        });

        // Whether extras exist is what switches the form into edit mode; a new-vehicle launch
        // passes none.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            vehicleIndex = extras.getLong("vehicleIndex");
            Vehicle vehicle = VehicleList.get(vehicleIndex);

            editTextName.setText(vehicle.getName());
            editTextBrand.setText(vehicle.getBrand());
            editTextModel.setText(vehicle.getModel());
            editTextRegplate.setText(vehicle.getRegPlate());
            editTextNote.setText(vehicle.getNote());

            // The stored icon id is used directly as the flipper's child position, matching how
            // add and update store getDisplayedChild().
            iconSwitcher.setDisplayedChild(vehicle.getIconId());

            // The stored metric codes are used directly as seek bar positions, the same values
            // later read back with getProgress().
            seekDistMetrics.setProgress(vehicle.getDistanceMetrics().getMetrics());
            seekVolumeMetrics.setProgress(vehicle.getVolumeMetrics().getMetrics());

            buttonAdd.setVisibility(View.GONE);
            buttonUpdate.setVisibility(View.VISIBLE);

            TextView header = (TextView) findViewById(R.id.header1);
            header.setText(R.string.title_activity_vehicle_update);

            // The adapter is rebuilt only after both seek bars are set, so the index chosen next
            // refers to the list for this vehicle's metrics.
            updateConsumptionContentAdapter();
            updateAvgConsumptionMetrics(vehicle.getConsumptionMetrics());
        }
        else {
            seekDistMetrics.setProgress(0);
            seekVolumeMetrics.setProgress(0);

            buttonAdd.setVisibility(View.VISIBLE);
            buttonUpdate.setVisibility(View.GONE);

            updateConsumptionContentAdapter();
            updateAvgConsumptionMetrics(null);
        }

        // Runs once at start so the indicator icons match the prefilled or empty fields before any
        // click; the returned error list is not used here.
        validate();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /** Called when the user clicks the Add button */
    public void onVehicleAddClick(View view)
    {
        // Validation also refreshes the indicator icons; any error stops here before a Vehicle is
        // built.
        List<String> errors = validate();
        if (errors.size() > 0) {
            Utils.displayErrors(this, errors);
            return;
        }

        Vehicle vehicle = new Vehicle();
        vehicle.setName(editTextName.getText().toString());
        vehicle.setBrand(editTextBrand.getText().toString());
        vehicle.setModel(editTextModel.getText().toString());
        vehicle.setRegPlate(editTextRegplate.getText().toString());
        vehicle.setNote(editTextNote.getText().toString());
        vehicle.setIconId(iconSwitcher.getDisplayedChild());
        vehicle.setDistanceMetrics( new Distance(seekDistMetrics.getProgress()) );
        vehicle.setVolumeMetrics( new Volume(seekVolumeMetrics.getProgress()) );
        // The spinner position alone is ambiguous because the list shown depends on the metrics
        // pair, so it is turned into a consumption code together with the current distance and
        // volume positions.
        vehicle.setConsumptionMetrics( new Consumption( Consumption.getConsumptionMetricsForSelection( consumptionSpinner.getSelectedItemPosition(),
              seekDistMetrics.getProgress(), seekVolumeMetrics.getProgress()) ) );

        try {
            // The list screen is started only when add succeeds; on OperationFailedException the
            // user stays on the form with the entered values.
            VehicleList.add(vehicle, this);
            startActivity(new Intent(this, VehiclesActivity.class));
        }
        catch (OperationFailedException e) {
            String msg = getResources().getString(R.string.msg_vehicle_create_error) + e.getLocalizedMessage();
            Utils.getCustomToast(this, R.drawable.warning, msg).show();
        }
    }

    /** Called when the user clicks the Update button */
    public void onVehicleUpdateClick(View view)
    {
        List<String> errors = validate();
        if (errors.size() > 0) {
            Utils.displayErrors(this, errors);
            return;
        }

        // Fields are set on the object returned for vehicleIndex and that same object is passed to
        // update.
        Vehicle vehicle = VehicleList.get(vehicleIndex);
        vehicle.setName(editTextName.getText().toString());
        vehicle.setBrand(editTextBrand.getText().toString());
        vehicle.setModel(editTextModel.getText().toString());
        vehicle.setRegPlate(editTextRegplate.getText().toString());
        vehicle.setNote(editTextNote.getText().toString());
        vehicle.setIconId(iconSwitcher.getDisplayedChild());
        vehicle.setDistanceMetrics( new Distance(seekDistMetrics.getProgress()) );
        vehicle.setVolumeMetrics( new Volume(seekVolumeMetrics.getProgress()) );
        vehicle.setConsumptionMetrics( new Consumption( Consumption.getConsumptionMetricsForSelection( consumptionSpinner.getSelectedItemPosition(),
              seekDistMetrics.getProgress(), seekVolumeMetrics.getProgress()) ) );
        try {
            VehicleList.update(vehicle, this);
            startActivity(new Intent(this, VehiclesActivity.class));
        }
        catch (OperationFailedException e) {
            String msg = getResources().getString(R.string.msg_vehicle_data_update_error) + e.getLocalizedMessage();
            Utils.getCustomToast(this, R.drawable.warning, msg).show();
        }
    }

    /**
     * Builds a new adapter on every call from the consumption options valid for the current
     * distance and volume metrics and replaces the spinner's previous one; every entry reports
     * itself enabled.
     */
    private void updateConsumptionContentAdapter() {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
                        android.R.layout.simple_spinner_item,
                        Consumption.getConsumptionListForSelection(seekDistMetrics.getProgress(), seekVolumeMetrics.getProgress()))
        {
            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        consumptionSpinner.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /** Called when the user changes metrics selection */
    public void onMetricsClick(View view)
    {
        // In edit mode the stored vehicle's consumption code is re-resolved against the new
        // metrics; for a new vehicle a default is selected.
        Vehicle vehicle = null;
        if (vehicleIndex != Constants.VEHICLE_UNDEFINED) {
            vehicle = VehicleList.get(vehicleIndex);
        }
        updateConsumptionContentAdapter();
        if (vehicle != null)
            updateAvgConsumptionMetrics( vehicle.getConsumptionMetrics() );
        else
            updateAvgConsumptionMetrics(null);
    }

    /**
     * Checks the mandatory fields in the order name, brand, model, adding one message per empty
     * field and switching that field's indicator to warning or accept; an empty list means the
     * form may be saved. Example: name filled, brand and model empty gives two messages and one
     * accept icon.
     */
    private List<String> validate() {
        List<String> errors = new LinkedList<String>();

        if ( Utils.validateEditTextEmpty(editTextName) ) {
            errors.add( getResources().getString(R.string.error_name_not_set) );
            Utils.setWarnImageIndicator(indicatorImgName, R.string.hint_field_mandatory, this);
        }
        else
            Utils.setAcceptImageIndicator(indicatorImgName);

        if ( Utils.validateEditTextEmpty(editTextBrand) ) {
            errors.add( getResources().getString(R.string.error_brand_not_set) );
            Utils.setWarnImageIndicator(indicatorImgBrand, R.string.hint_field_mandatory, this);
        }
        else
            Utils.setAcceptImageIndicator(indicatorImgBrand);

        if ( Utils.validateEditTextEmpty(editTextModel) ) {
            errors.add( getResources().getString(R.string.error_model_not_set) );
            Utils.setWarnImageIndicator(indicatorImgModel, R.string.hint_field_mandatory, this);
        }
        else
            Utils.setAcceptImageIndicator(indicatorImgModel);

        return errors;
    }

    private void updateAvgConsumptionMetrics( Consumption consumptionMetrics )
    {
        // Selects the spinner entry for a consumption code under the current distance and volume
        // metrics; with null, a default Consumption is built from the volume and distance
        // positions with -1 as third argument and its code is selected instead.
        if (consumptionMetrics != null)
            consumptionSpinner.setSelection( Consumption.getConsumptionIndexForSelection(consumptionMetrics.getMetrics(),
                    seekDistMetrics.getProgress(), seekVolumeMetrics.getProgress()), true );
        else {
            // Position 0 is selected first, then replaced by the computed default index.
            consumptionSpinner.setSelection(0, true);
            Consumption defConsumptionMetrics = new Consumption(seekVolumeMetrics.getProgress()
                              , seekDistMetrics.getProgress(), -1);
            consumptionSpinner.setSelection( Consumption.getConsumptionIndexForSelection(defConsumptionMetrics.getMetrics(),
                    seekDistMetrics.getProgress(), seekVolumeMetrics.getProgress()), true );
        }
    }
}
