/*
 * Builds the form for adding, cloning or updating a refuel event and saves it through EventList.
 * When the intent carries extras, onCreate fills the fields from an existing event. Without
 * extras, it pre-fills tips for a new entry: odometer, full tank, fuel type and, in unit view, the
 * last unit price. A ViewFlipper lets the user enter either a total or a per-unit price.
 * validateEvent, addEvent and updateEvent all read whichever price child is showing. A unit price
 * is turned into a total by multiplying by volume, and the chosen view is remembered in prefs for
 * the next new event.
 */
package com.renvitro.android.fuelcosts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class RefuelEventActivity extends BaseEventActivity {

	private ImageView indicatorImgVolume;
	private ImageView indicatorImgPrice;
	private ImageView indicatorImgDate;
	private ImageView indicatorFullTank;
	private ImageView selectFuel;
	private ImageView selectGasStation;
	private EditText editTextPriceTotal;
	private EditText editTextPriceUnit;
	private EditText editTextVolume;
	private EditText editTextNote;
	private EditText editTextFuelType;
	private EditText editTextGasStation;
	private CheckBox chkFullTank;
	private ViewFlipper priceSwitcher;
	private ImageView imgPriceSwitcher;
	private TextView textViewLastFuel;
	private TextView textViewLastGasStation;

	/**
	 * Position of the event being edited or cloned, read from the "eventIndex" extra; stays -1 for
	 * a new event and is used by updateEvent to fetch the same event again.
	 */
	private long index = -1;
	/**
	 * True when the extras ask for a copy: the loaded values are then shown with the add button,
	 * so saving creates a new event instead of overwriting the one at index.
	 */
	private boolean cloneFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hands the refuel type and the add title to the base activity; inherited fields used
		// below such as currency, volumeMetrics, volumeUnitMetrics, prefs and editTextDate come
		// from it.
		super.onCreate(savedInstanceState, Event.EVENT_TYPE_REFUEL, R.string.title_activity_refuel_event_add);

		indicatorImgVolume = (ImageView) findViewById(R.id.indicatorImgVolume);
		indicatorImgPrice = (ImageView) findViewById(R.id.indicatorImgPrice);
		indicatorImgDate = (ImageView) findViewById(R.id.indicatorImgDate);
		indicatorFullTank = (ImageView) findViewById(R.id.indicatorFullTank);
		selectFuel = (ImageView) findViewById(R.id.selectFuel);
		selectGasStation = (ImageView) findViewById(R.id.selectGasStation);
		editTextPriceTotal = (EditText) findViewById(R.id.editTextPrice);
		editTextPriceUnit = (EditText) findViewById(R.id.editTextPriceUnit);
		editTextVolume = (EditText) findViewById(R.id.editTextVolume);
		editTextNote = (EditText) findViewById(R.id.editTextNote);
		editTextFuelType = (EditText) findViewById(R.id.editTextFuelType);
		editTextGasStation = (EditText) findViewById(R.id.editTextGasStation);
		chkFullTank = (CheckBox) findViewById(R.id.chkFullTank);
		priceSwitcher = (ViewFlipper) findViewById(R.id.priceSwitcher);

		TextView textViewUnit = (TextView) findViewById(R.id.textViewUnit);
		textViewLastFuel = (TextView) findViewById(R.id.textViewLastFuel);
		textViewLastGasStation = (TextView) findViewById(R.id.textViewLastGasStation);
		// The unit price label gets the volume unit formatted into it, so it reads as price per
		// unit of volume.
		textViewUnit.setText(getResources().getString(R.string.label_price_unit, volumeUnitMetrics));

		View addButton = findViewById(R.id.button_add);
		View updateButton = findViewById(R.id.button_update);

		// set proper currency and volume in hints
		editTextPriceTotal.setHint(currency);
		editTextPriceUnit.setHint(currency);
		editTextVolume.setHint(volumeMetrics);

		editTextFuelType.setHint(R.string.label_unnamed);
		editTextGasStation.setHint(R.string.label_unnamed);

		// set bg
		View v = findViewById(R.id.outerlayout);
		Utils.setCustomItemBackgroud(this, R.id.priceLayout, v);
		Utils.setCustomItemBackgroud(this, R.id.typeLayout, v);
		Utils.setCustomItemBackgroud(this, R.id.stationLayout, v);
		Utils.setCustomItemBackgroud(this, R.id.dateLayout, v);
		Utils.setCustomItemBackgroud(this, R.id.noteLayout, v);
		Utils.setCustomItemBackgroud(this, R.id.odoLayout, v);
		Utils.setCustomItemBackgroud(this, R.id.volumeLayout, v);
		Utils.setCustomItemBackgroud(this, R.id.fullTankLayout, v);

		// Extras present means update or clone of an existing event; no extras means a fresh event
		// with tips.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// update or clone

			index = bundle.getLong("eventIndex");
			cloneFlag = bundle.getBoolean("eventClone");

			// The event is looked up by its index together with the refuel type.
			Event event = EventList.get(index, Event.EVENT_TYPE_REFUEL);

			// Only the total price field is filled from an existing event; the unit price field
			// stays empty.
			editTextPriceTotal.setText(String.valueOf(event.getPrice()));
			editTextVolume.setText(String.valueOf(event.getVolume()));

			// -1 means no odometer value set
			if (event.getOdo() != Constants.ODO_UNDEFINED) {
				setOdo(event.getOdo());
				enableOdo();
				setOdoCheckbox(true);
			} else {
				disableOdo();
				setOdoCheckbox(false);
			}

			editTextDate.setText(Utils.getDateAsString(getApplicationContext(), event.getTimestamp()));

			// The checkbox and its indicator icon are set together here, as onFullTankClick does
			// on each tap, so they never disagree.
			if (event.getFullTank() == Constants.FULL_TANK_SET) {
				indicatorFullTank.setImageResource(R.drawable.full);
				chkFullTank.setChecked(true);
			} else {
				indicatorFullTank.setImageResource(R.drawable.not_full);
				chkFullTank.setChecked(false);
			}

			editTextNote.setText(event.getNote());
			editTextFuelType.setText(event.getTypeDescr());
			editTextGasStation.setText(event.getGasStation());

			// A clone keeps the add title and add button; a real update swaps in the update button
			// and switches the header to the update title.
			if (cloneFlag) {
				addButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
			} else {
				addButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);

				TextView tv = (TextView) findViewById(R.id.header1);
				tv.setText(R.string.title_activity_refuel_event_update);
			}
		} else {
			// set tips
			setOdo(EventList.getOdoTipForRefuel());
			setOdoCheckbox(true);

			// Full tank is pre-checked only when EventList.hasLastXFullTankRefuels(5) is true,
			// otherwise it starts unchecked.
			if (EventList.hasLastXFullTankRefuels(5)) {
				indicatorFullTank.setImageResource(R.drawable.full);
				chkFullTank.setChecked(true);
			} else {
				indicatorFullTank.setImageResource(R.drawable.not_full);
				chkFullTank.setChecked(false);
			}

			editTextFuelType.setText(EventList.getFuelTypeFromLastEvent());

			addButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);

			// set recently selected view (unitprice / totalprice)
			if (prefs.getUnitPriceFlag()) {
				// If the preference says the unit view was used last time, the flipper is moved to
				// the child holding priceViewUnit.
				priceSwitcher.setDisplayedChild(priceSwitcher.indexOfChild(findViewById(R.id.priceViewUnit)));
				// and set the last price as tip
				if (EventList.getUnitPriceTipForRefuel() > 0d) {
					editTextPriceUnit.setText(String.valueOf(Utils.roundCurrencyDecimalsDouble(
							EventList.getUnitPriceTipForRefuel(), this)));
				}
			}
		}

		imgPriceSwitcher = (ImageView) findViewById(R.id.imgPriceSwitch);
		// Each tap calls showNext to move to the next child of the flipper; the visible child
		// decides which price field is validated and saved.
		imgPriceSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				priceSwitcher.showNext();

			}
		});

		// Autocomplete is wired after the fields are filled, so prefilled text does not depend on
		// the adapters.
		setupFuelTypeAutocomplete();
		setupGasStationAutocomplete();

		// do initial validation
		validateEvent();
	}

	/**
	 * Only delegates to the base activity.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Feeds earlier refuel fuel types into the fuel field's dropdown, hides the dropdown arrow
	 * when there are none, and on a pick shows when that fuel type was last used.
	 */
	private void setupFuelTypeAutocomplete() {
		// The cast requires the layout to declare this field as an AutoCompleteTextView.
		AutoCompleteTextView textView = (AutoCompleteTextView) editTextFuelType;
		String[] list = EventList.getTypeListForAutocomplete(Event.EVENT_TYPE_REFUEL);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, list);

		textView.setAdapter(adapter);

		if (list == null || list.length == 0) {
			// no previous entry exist, hide the arrow which shows suggestions.
			selectFuel.setVisibility(View.INVISIBLE);
		}

		textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// show when the selected fuel type was used last

				long timestamp = EventList.getTypeLastOccurrence(Event.EVENT_TYPE_REFUEL, adapter.getItem(position)
						.toString());
				// A timestamp of 0 or less means no earlier use was found, so the last-occurrence
				// label is left as it was.
				if (timestamp > 0) {
					textViewLastFuel.setVisibility(View.VISIBLE);
					textViewLastFuel.setText(getString(R.string.label_last_occurrence,
							Utils.getDateAsString(getApplicationContext(), timestamp)));
				}
			}
		});

	}

	/**
	 * Same pattern as the fuel type setup, using stored gas station names and their last
	 * occurrence.
	 */
	private void setupGasStationAutocomplete() {
		AutoCompleteTextView textView = (AutoCompleteTextView) editTextGasStation;
		String[] list = EventList.getGasStationsForAutocomplete();

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, list);

		textView.setAdapter(adapter);

		if (list == null || list.length == 0) {
			// no previous entry exist, hide the arrow which shows suggestions.
			selectGasStation.setVisibility(View.INVISIBLE);
		}

		textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// show when the selected gas station was used last

				long timestamp = EventList.getGasStationLastOccurrence(Event.EVENT_TYPE_REFUEL,
						adapter.getItem(position).toString());
				if (timestamp > 0) {
					textViewLastGasStation.setVisibility(View.VISIBLE);
					textViewLastGasStation.setText(getString(R.string.label_last_occurrence,
							Utils.getDateAsString(getApplicationContext(), timestamp)));
				}
			}
		});

	}

	@Override
	public void addEvent(View v) {
		// Creates a new refuel event for the currently selected vehicle from the form values and
		// adds it.
		Event event = new Event(Event.EVENT_TYPE_REFUEL);

		event.setVehicleIndex(VehicleList.getSelectedVehicleIndex());
		// Expects the volume field to hold a parseable number, as validateEvent checks;
		// Double.valueOf throws NumberFormatException for empty or non-numeric text.
		double volume = Double.valueOf(editTextVolume.getText().toString());

		if (priceSwitcher.getCurrentView().getId() == R.id.priceViewTotal) {
			// total price view active
			event.setPrice(Double.valueOf(editTextPriceTotal.getText().toString()));
		} else {
			// unit price view active
			double unitPrice = Double.valueOf(editTextPriceUnit.getText().toString());
			// The stored price is always a total; for example a unit price of 1.5 with a volume of
			// 40 is saved as 60.0.
			event.setPrice(unitPrice * volume);
		}

		event.setVolume(volume);
		event.setOdo(getOdo());
		event.setNote(editTextNote.getText().toString());
		event.setTypeDescr(editTextFuelType.getText().toString());
		event.setGasStation(editTextGasStation.getText().toString());
		event.setFullTank(chkFullTank.isChecked() ? Constants.FULL_TANK_SET : Constants.FULL_TANK_UNSET);

		Calendar tst = getEventTimestamp();
		// A missing timestamp is stored as 0.
		event.setTimestamp(tst == null ? 0 : tst.getTimeInMillis());

		try {
			// The view preference is saved and the events screen restored only after the add
			// succeeds; on failure a toast shows the error with the exception message and the form
			// stays open.
			EventList.add(event, this);
			updateUnitPriceFlag();
			restoreEventsActivity(this, Event.EVENT_TYPE_REFUEL);
		} catch (OperationFailedException e) {
			Utils.getCustomToast(
					this,
					R.drawable.warning,
					getResources().getString(R.string.msg_event_create_error) + e.getMessage())
					.show();
		}
	}

	/**
	 * Records whether the unit price view is showing, so the next new event opens on the same view
	 * through prefs.getUnitPriceFlag in onCreate.
	 */
	private void updateUnitPriceFlag() {
		prefs.setUnitPriceFlag(priceSwitcher.getCurrentView().getId() == R.id.priceViewUnit);
	}

	@Override
	public void updateEvent(View v) {
		// Fetches the event again by index, overwrites its fields with the same mapping as
		// addEvent, including the currently selected vehicle, and passes it to EventList.update.
		Event event = EventList.get(index, Event.EVENT_TYPE_REFUEL);

		event.setVehicleIndex(VehicleList.getSelectedVehicleIndex());
		double volume = Double.valueOf(editTextVolume.getText().toString());

		if (priceSwitcher.getCurrentView().getId() == R.id.priceViewTotal) {
			// total price view active
			event.setPrice(Double.valueOf(editTextPriceTotal.getText().toString()));
		} else {
			// unit price view active
			double unitPrice = Double.valueOf(editTextPriceUnit.getText().toString());
			event.setPrice(unitPrice * volume);
		}

		event.setVolume(volume);
		event.setOdo(getOdo());
		event.setNote(editTextNote.getText().toString());
		event.setTypeDescr(editTextFuelType.getText().toString());
		event.setGasStation(editTextGasStation.getText().toString());
		event.setFullTank(chkFullTank.isChecked() ? Constants.FULL_TANK_SET : Constants.FULL_TANK_UNSET);

		Calendar tst = getEventTimestamp();
		event.setTimestamp(tst == null ? 0 : tst.getTimeInMillis());

		try {
			EventList.update(event, this);
			updateUnitPriceFlag();
			restoreEventsActivity(this, Event.EVENT_TYPE_REFUEL);
		} catch (OperationFailedException e) {
			Utils.getCustomToast(
					this,
					R.drawable.warning,
					getResources().getString(R.string.msg_event_data_update_error) + e.getMessage())
					.show();
		}

	}

	/**
	 * Returns one message per problem, so an empty list means the form is valid; each field's
	 * indicator is switched to warning or accept on every call.
	 */
	@Override
	protected List<String> validateEvent() {
		LinkedList<String> list = new LinkedList<String>();
		boolean valid;

		// Only the price field in the visible child is checked, matching the field addEvent and
		// updateEvent will read.
		if (priceSwitcher.getCurrentView().getId() == R.id.priceViewTotal) {
			// total price view active
			valid = !Utils.validateEditTextEmpty(editTextPriceTotal);
			if (!valid) {
				list.add(getResources().getString(R.string.error_price_not_set));
				Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_mandatory, this);
				indicatorImgPrice.setImageResource(R.drawable.warning);
			} else {
				valid = !Utils.validateEditTextNaDouble(editTextPriceTotal);
				if (!valid) {
					list.add(getResources().getString(R.string.error_invalid_price));
					Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_value_invalid, this);
				} else {
					Utils.setAcceptImageIndicator(indicatorImgPrice);
				}
			}
		} else {
			// unit price view active
			valid = !Utils.validateEditTextEmpty(editTextPriceUnit);
			if (!valid) {
				list.add(getResources().getString(R.string.error_price_not_set));
				Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_mandatory, this);
				indicatorImgPrice.setImageResource(R.drawable.warning);
			} else {
				valid = !Utils.validateEditTextNaDouble(editTextPriceUnit);
				if (!valid) {
					list.add(getResources().getString(R.string.error_invalid_price));
					Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_value_invalid, this);
				} else {
					Utils.setAcceptImageIndicator(indicatorImgPrice);
				}
			}
		}

		valid = !Utils.validateEditTextEmpty(editTextVolume);
		if (!valid) {
			list.add(getResources().getString(R.string.error_volume_not_set));
			Utils.setWarnImageIndicator(indicatorImgVolume, R.string.hint_field_mandatory, this);
		} else {
			valid = !Utils.validateEditTextNaDouble(editTextVolume);
			if (!valid) {
				list.add(getResources().getString(R.string.error_invalid_volume));
				Utils.setWarnImageIndicator(indicatorImgVolume, R.string.hint_field_value_invalid, this);
			} else {
				Utils.setAcceptImageIndicator(indicatorImgVolume);
			}
		}

		// The date is only checked for being non-empty, not parsed.
		valid = !Utils.validateEditTextEmpty(editTextDate);
		if (!valid) {
			list.add(getResources().getString(R.string.error_date_not_set));
			Utils.setWarnImageIndicator(indicatorImgDate, R.string.hint_field_mandatory, this);
		} else {
			Utils.setAcceptImageIndicator(indicatorImgDate);
		}

		return list;
	}

	/**
	 * Keeps the indicator icon in step with the checkbox on each tap.
	 */
	public void onFullTankClick(View v) {
		if (chkFullTank.isChecked()) {
			indicatorFullTank.setImageResource(R.drawable.full);
		} else {
			indicatorFullTank.setImageResource(R.drawable.not_full);
		}
	}

	/**
	 * Shows a cancelable dialog explaining the full tank option; its OK button just dismisses it.
	 */
	public void onFullTankInfoClick(View v) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.alert_full_tank_text);
		dialog.setTitle(R.string.alert_full_tank_title);
		dialog.setIcon(R.drawable.info_big);
		dialog.setCancelable(true);
		dialog.setNeutralButton(R.string.ok, (new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		}));
		dialog.show();
	}

	/**
	 * Opens the fuel type suggestions on demand from the arrow icon, without the user typing
	 * first.
	 */
	public void onSelectFuelClick(View v) {
		AutoCompleteTextView textView = (AutoCompleteTextView) editTextFuelType;
		textView.showDropDown();
	}

	/**
	 * Same as onSelectFuelClick, for the gas station suggestions.
	 */
	public void onSelectGasStationClick(View v) {
		AutoCompleteTextView textView = (AutoCompleteTextView) editTextGasStation;
		textView.showDropDown();
	}

}
