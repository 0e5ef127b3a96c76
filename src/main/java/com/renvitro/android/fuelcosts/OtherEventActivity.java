/*
 * Screen for creating, cloning or editing an event of the "other" kind, such as a free-form
 * expense, earning or information entry tied to the selected vehicle. onCreate maps the widgets.
 * When the launching intent carries extras, it loads the stored event at the given index into the
 * form; without extras it starts an empty form with the odometer preset to the highest recorded
 * reading. The price-type seek bar drives onPriceTypeChange, which enables or disables the price
 * field, and validateEvent reports missing or invalid fields. addEvent and updateEvent read the
 * form back into an Event, encoding expense, earning and info as positive, negative and zero
 * prices, then hand it to EventList and call restoreEventsActivity.
 */
package com.renvitro.android.fuelcosts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class OtherEventActivity extends BaseEventActivity {
	
	private ImageView indicatorImgType;
	private ImageView indicatorImgPrice;
	private ImageView indicatorImgDate;
	private ImageView indicatorImgPriceType;
	private EditText editTextType;
	private EditText editTextPrice;
	private EditText editTextNote;
	private SeekBar priceType;
	private TextView textViewLast;
	private ImageView selectType;
	
	/**
	 * Position of the event being edited or cloned; stays -1 when the screen was opened without
	 * extras, where only addEvent applies.
	 */
	private long index = -1;
	/**
	 * True when the loaded event serves as a template for a new one: the add button is shown
	 * instead of update, so the record at index is not overwritten.
	 */
	private boolean cloneFlag = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives the event kind and the add-mode title; update mode replaces the
        // header text further down.
        super.onCreate(savedInstanceState, Event.EVENT_TYPE_OTHER, R.string.title_activity_other_event_add);        
        
        //map widgets
        indicatorImgType = (ImageView) findViewById(R.id.indicatorImgType);
        indicatorImgPrice = (ImageView) findViewById(R.id.indicatorImgPrice);
        indicatorImgDate = (ImageView) findViewById(R.id.indicatorImgDate);
        indicatorImgPriceType = (ImageView) findViewById(R.id.indicatorImgPriceType);
        selectType = (ImageView) findViewById(R.id.selectType);
        editTextType = (EditText) findViewById(R.id.editTextType);
        editTextPrice = (EditText) findViewById(R.id.editTextPrice);
        editTextNote = (EditText) findViewById(R.id.editTextNote);
        textViewLast = (TextView) findViewById(R.id.textViewLast);
        priceType = (SeekBar) findViewById(R.id.priceType);
        // Every progress change, including setProgress calls below that change the value, goes
        // through onPriceTypeChange so the price field and icon follow the selected type.
        priceType.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				OtherEventActivity.this.onPriceTypeChange(progress);
			}
		});
        View addButton = findViewById(R.id.button_add);
        View updateButton = findViewById(R.id.button_update);
        
        // The price hint shows the currency string held by the base class.
        editTextPrice.setHint(currency);
        
        //set custom background for widgets
        View parent = findViewById(R.id.outerlayout);
        Utils.setCustomItemBackgroud(this, R.id.typeLayout, parent);
        Utils.setCustomItemBackgroud(this, R.id.priceLayout, parent);
        Utils.setCustomItemBackgroud(this, R.id.dateLayout, parent);
        Utils.setCustomItemBackgroud(this, R.id.noteLayout, parent);
        Utils.setCustomItemBackgroud(this, R.id.odoLayout, parent);
                
        //initialize values
        Bundle extras = getIntent().getExtras();
        // Edit and clone both pre-fill the form from the same stored event; only the visible
        // button and header differ.
        if (extras != null) { //update activity
            //parent activity calls either update or clone
            this.index = extras.getLong("eventIndex");
            this.cloneFlag = extras.getBoolean("eventClone");
            
            // EVENT_TYPE_OTHER is the event kind passed to the base class and to every EventList
            // call in this class. All of them must use the same value.
            Event event = EventList.get(index, Event.EVENT_TYPE_OTHER);
            editTextType.setText(event.getTypeDescr());
            // Stored prices carry their type in the sign: zero means info only, negative an
            // earning, positive an expense. An earning stored as -20.0 is shown as 20.0 with the
            // earning position selected.
            if (event.getPrice() == 0d) {
            	editTextPrice.setEnabled(false);
                    	priceType.setProgress(Constants.PRICE_TYPE_INFO);
            } else if (event.getPrice() < 0d) {
            	editTextPrice.setText(String.valueOf(-event.getPrice()));
            	priceType.setProgress(Constants.PRICE_TYPE_EARNING);
            } else {
            	editTextPrice.setText(String.valueOf(event.getPrice()));
            	priceType.setProgress(Constants.PRICE_TYPE_EXPENSE);
            }
            // ODO_UNDEFINED marks an event saved without an odometer reading, so the odometer
            // input stays disabled and unchecked.
            if (event.getOdo() != Constants.ODO_UNDEFINED) {
            	setOdo(event.getOdo());
            	enableOdo();
            	setOdoCheckbox(true);
            } else {
            	disableOdo();
            	setOdoCheckbox(false);
            }
            editTextDate.setText(Utils.getDateAsString(getApplicationContext(), event.getTimestamp()));
            editTextNote.setText(event.getNote());
            
            //enables either update or add button depending on mode
            if (cloneFlag) {
            	addButton.setVisibility(View.VISIBLE);
            	updateButton.setVisibility(View.GONE);
            } else {
            	addButton.setVisibility(View.GONE);
            	updateButton.setVisibility(View.VISIBLE);
            	((TextView)findViewById(R.id.header1)).setText(R.string.title_activity_other_event_update);
            }
            
        } else { //add activity
        	// A new event starts at the highest odometer reading EventList returns and as an
        	// expense.
        	setOdo(EventList.getMaxOdo());
        	setOdoCheckbox(true);
        	priceType.setProgress(Constants.PRICE_TYPE_EXPENSE);
        	
        	addButton.setVisibility(View.VISIBLE);
        	updateButton.setVisibility(View.GONE);    	
        }
        
        // Autocomplete and validation run after the fields are filled, so the indicators reflect
        // the loaded values.
        setupTypeAutocomplete();
        
        //validate form initially
        validateEvent();
    }

	//Initializes the AutocompleteTextView for "Type" field
    @SuppressWarnings("unchecked")
	private void setupTypeAutocomplete() {
    	@SuppressWarnings("rawtypes")
		final ArrayAdapter adapter;
    	AutoCompleteTextView view = (AutoCompleteTextView)editTextType;
    	// Type descriptions already recorded for this event kind feed the suggestion list.
    	String tipeList[] = EventList.getTypeListForAutocomplete(Event.EVENT_TYPE_OTHER);
    	
    	adapter = new ArrayAdapter(this,	android.R.layout.simple_dropdown_item_1line, tipeList);
    	view.setAdapter(adapter);
    	
    	//makes the 'Select' button invisible when no values are defined yet
    	if (tipeList == null || tipeList.length == 0)
    		selectType.setVisibility(View.INVISIBLE);
    	            	
    	//handles selection of an autocomplete value show "last occurrance" field
    	view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
	        		long id) {
	        	// Asks EventList for the last-occurrence timestamp of the picked description; a
	        	// result of zero or less leaves the label as it was, hidden or still showing an
	        	// earlier pick.
	        	long lastOccurrence = EventList.getTypeLastOccurrence(Event.EVENT_TYPE_OTHER, adapter.getItem(position).toString());
	        	if (lastOccurrence > 0) {
        			textViewLast.setVisibility(View.VISIBLE);
	        		textViewLast.setText(getString(R.string.label_last_occurrence, Utils.getDateAsString(getApplicationContext(),
						lastOccurrence)));
	        	}
			}
	    });
	}
    
    
    /*
     * Handles the changes of price type accordingly
     */
    public void onPriceTypeChange(int progress) {
    	// Progress values map to the Constants price types; any other value changes nothing.
    	switch (progress) {
    		case Constants.PRICE_TYPE_EXPENSE:
    			indicatorImgPriceType.setImageResource(R.drawable.price_minus);
    			editTextPrice.setEnabled(true);
    			break;
    		case Constants.PRICE_TYPE_EARNING:
    			indicatorImgPriceType.setImageResource(R.drawable.price_plus);
    			editTextPrice.setEnabled(true);
    			break;
    		// Info events carry no price, so the field is disabled and its indicator forced to
    		// accepted, matching validateEvent, which skips the price check in this mode.
    		case Constants.PRICE_TYPE_INFO:
    			indicatorImgPriceType.setImageResource(R.drawable.price_info);
    			editTextPrice.setEnabled(false);
    			Utils.setAcceptImageIndicator(indicatorImgPrice);
    			break;
    	}
    }
    
    @Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * Adds a new event to the list
	 */
	@Override
	public void addEvent(View view) {
		// Builds a fresh event assigned to the currently selected vehicle.
		Event event = new Event(Event.EVENT_TYPE_OTHER);
		event.setVehicleIndex(VehicleList.getSelectedVehicleIndex());
		event.setTypeDescr(editTextType.getText().toString());
		//transform price value according to user's selection
		switch (priceType.getProgress()) {
			// The price text must parse as a double, which validateEvent checks for the expense
			// and earning positions; an earning entered as 12.5 is stored as -12.5.
			case Constants.PRICE_TYPE_EXPENSE: //minus
				event.setPrice(Double.valueOf(editTextPrice.getText().toString()));
				break;
			case Constants.PRICE_TYPE_EARNING: //plus
				event.setPrice(-Double.valueOf(editTextPrice.getText().toString()));
				break;
			case Constants.PRICE_TYPE_INFO: //0; no price required
				event.setPrice(0d);
				break;
		}
		event.setOdo(getOdo());
		event.setNote(editTextNote.getText().toString());
		Calendar cal = getEventTimestamp();
		// Without a chosen date the timestamp falls back to 0.
		event.setTimestamp(cal == null ? 0 : cal.getTimeInMillis());
        
    	try {
			// restoreEventsActivity runs only after a successful add; on OperationFailedException
			// the form stays open and a toast appends the exception message to the error text.
			EventList.add(event, this);
			restoreEventsActivity(this, Event.EVENT_TYPE_OTHER);
		} catch (OperationFailedException e) {
			Utils.getCustomToast(this, R.drawable.warning, 
					getResources().getString(R.string.msg_event_create_error)
					+
					e.getMessage())
					.show();		
		}
	}
	
	/*
	 * Updates a selected event
	 */
	@Override
	public void updateEvent(View view) {
		// Reloads the event at index, overwrites every form-backed field, including reassigning it
		// to the currently selected vehicle, then passes it to EventList.update.
		Event event = EventList.get(index, Event.EVENT_TYPE_OTHER);
		event.setTypeDescr(editTextType.getText().toString());
		event.setVehicleIndex(VehicleList.getSelectedVehicleIndex());
		// Same sign encoding as addEvent: expense positive, earning negated, info zero.
		switch (priceType.getProgress()) {
			case Constants.PRICE_TYPE_EXPENSE: //minus
				event.setPrice(Double.valueOf(editTextPrice.getText().toString()));
				break;
			case Constants.PRICE_TYPE_EARNING: //plus
				event.setPrice(-Double.valueOf(editTextPrice.getText().toString()));
				break;
			case Constants.PRICE_TYPE_INFO: //0; no price required
				event.setPrice(0d);
				break;
		}
		event.setOdo(getOdo());
		event.setNote(editTextNote.getText().toString());
		Calendar cal = getEventTimestamp();
		event.setTimestamp(cal == null ? 0 : cal.getTimeInMillis());
        
    	try {
			// On failure the screen stays open and shows the update error toast with the exception
			// message.
			EventList.update(event, this);
	        restoreEventsActivity(this, Event.EVENT_TYPE_OTHER);
		} catch (OperationFailedException e) {
	    	Utils.getCustomToast(this, R.drawable.warning, 
					getResources().getString(R.string.msg_event_data_update_error)
					+
					e.getMessage())
					.show();		
		}
        
	}

	@Override
	protected List<String> validateEvent() {
		// Collects one message per failed field, in the order type, price, date, and sets each
		// field's warn or accept indicator as it goes; an empty list means the form is complete.
		List<String> errorList = new LinkedList<String>();
		
		if (Utils.validateEditTextEmpty(editTextType)) {
			errorList.add(getResources().getString(R.string.error_type_not_set));
			Utils.setWarnImageIndicator(indicatorImgType, R.string.hint_field_mandatory, this);
		} else
			Utils.setAcceptImageIndicator(indicatorImgType);
		if (priceType.getProgress() != Constants.PRICE_TYPE_INFO) {
			// Emptiness is checked before numeric format, so a blank price reports only "not set"
			// and not both errors.
			if (Utils.validateEditTextEmpty(editTextPrice)) {
				errorList.add(getResources().getString(R.string.error_price_not_set));
				Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_mandatory, this);
			} else if (Utils.validateEditTextNaDouble(editTextPrice)) {
				errorList.add(getResources().getString(R.string.error_invalid_price));
				Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_value_invalid, this);
			} else
				Utils.setAcceptImageIndicator(indicatorImgPrice);
		} else {
			Utils.setAcceptImageIndicator(indicatorImgPrice);
		}
		if (Utils.validateEditTextEmpty(editTextDate)) {
			errorList.add(getResources().getString(R.string.error_date_not_set));
			Utils.setWarnImageIndicator(indicatorImgDate, R.string.hint_field_mandatory, this);
		} else
			Utils.setAcceptImageIndicator(indicatorImgDate);
		
		return errorList;
	}
	
	public void onSelectTypeClick(View v) {
		// Opens the full suggestion list on demand, without the user having to type a prefix.
		AutoCompleteTextView view = (AutoCompleteTextView)editTextType;
		view.showDropDown();
	}
    
}
