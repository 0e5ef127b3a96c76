/*
 * A single-digit spinner widget: a value field between a "-" and a "+" button holds an integer
 * from 0 to 9 and wraps around at both ends. Taps step the value once. A long press sets a
 * direction flag and starts a RepetetiveUpdater chain on the shared Handler, which keeps stepping
 * until the touch listener clears the flag. Both the buttons and the repeat chain go through
 * increment() and decrement(), which update the public value field and then redraw the text.
 */
package com.renvitro.android.fuelcosts.tools;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.R;

public class NumberPicker extends LinearLayout {
	Button increment;
	Button decrement;
	public TextView valueText;

	/**
	 * Current digit, starting at 0. Buttons, setValue and the text field's key listener all write
	 * it, and getValue unboxes it.
	 */
	public Integer value;
	private final long REPEAT_DELAY = 50;
	private final int MINIMUM = 0;
	private final int MAXIMUM = 9;

	/**
	 * Created on the constructing thread, so the repeat steps run on the UI thread and can touch
	 * the views directly.
	 */
	private Handler repeatUpdateHandler = new Handler();
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		// At a density of 2.0, 31 dp gives 62 px for the width of each button and of the value
		// field.
		int iconWidth = (int) pxFromDp(31);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);

		// LinearLayout's constructor has already read the orientation from attrs, so a vertical
		// picker puts "+" on top and a horizontal one puts "-" on the left.
		if (this.getOrientation() == VERTICAL) {
			addView(increment, buttonLayoutParams);
			addView(valueText, editLayoutParams);
			addView(decrement, buttonLayoutParams);
		} else {
			addView(decrement, buttonLayoutParams);
			addView(valueText, editLayoutParams);
			addView(increment, buttonLayoutParams);
		}
	}

	private float pxFromDp(float dp) {
		return dp * getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Initialize increment button, incl. listeners
	 */
	private void initIncrementButton(Context context) {
		increment = new Button(context, null, android.R.attr.buttonStyleSmall);
		increment.setText("+");
		increment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				increment();
			}
		});
		// Starts the repeating updater. It keeps stepping the value every REPEAT_DELAY ms until
		// the touch listener sees ACTION_UP or ACTION_CANCEL.
		increment.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		// Returns false so the button still gets the event and click and long-click keep working.
		// Releasing the finger, or a cancelled gesture, only clears the repeat flag.
		increment.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if ((arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});
	}

	/**
	 * Initialize VALUE text input
	 */
	private void initValueEditText(Context context) {
		value = 0;
		valueText = new EditText(context);
		valueText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Keeps the last valid number when the text doesn't parse, for example when it is
				// empty.
				int previous = value;
				try {
					value = Integer.parseInt(((EditText) v).getText().toString());
				} catch (NumberFormatException nfe) {
					value = previous;
				}
				return false;
			}
		});
		valueText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).selectAll();
				}
			}
		});
		valueText.setGravity(Gravity.CENTER);
		valueText.setText(value.toString());
		// No input type, no key listener and no focus, so the user can't type here and only the
		// buttons change the value.
		valueText.setInputType(InputType.TYPE_NULL);
		valueText.setKeyListener(null);
		valueText.setClickable(false);
		valueText.setFocusable(false);
	}

	/**
	 * Initialize decrement button, incl. listeners
	 */
	private void initDecrementButton(Context context) {
		decrement = new Button(context, null, android.R.attr.buttonStyleSmall);
		decrement.setText(" - ");
		decrement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				decrement();
			}
		});
		decrement.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		decrement.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if ((arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});
	}

	public void increment() {
		// Wraps around: from 9 a step goes to MINIMUM (0), otherwise 4 becomes 5.
		if (value < MAXIMUM)
			handleValueChange(value, value + 1, valueText);
		else
			handleValueChange(value, MINIMUM, valueText);
		// handleValueChange leaves the old number on screen, so this refresh is what shows the new
		// value.
		valueText.setText(value.toString());
	}

	public void decrement() {
		// Wraps the other way: from 0 a step goes to MAXIMUM (9), otherwise 5 becomes 4.
		if (value > MINIMUM)
			handleValueChange(value, value - 1, valueText);
		else
			handleValueChange(value, MAXIMUM, valueText);
		valueText.setText(value.toString());
	}

	/**
	 * Shows the previous value and stores the new one
	 */
	private void handleValueChange(int previous, int current, TextView view) {
		valueText.setText(value.toString());
		value = current;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		// Clamps values that are too high, so 12 becomes 9. Negative values fail the next check
		// and leave the current value and text unchanged.
		if (value > MAXIMUM) {
			value = MAXIMUM;
		}
		if (value >= MINIMUM) {
			this.value = value;
			valueText.setText(this.value.toString());
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// LinearLayout does not pass the enabled state on to its children, so each child is set
		// here as well.
		super.setEnabled(enabled);
		decrement.setEnabled(enabled);
		increment.setEnabled(enabled);
		valueText.setEnabled(enabled);
	}

	/**
	 * Each run handles one step and then posts a fresh copy of itself 50 ms later, for as long as
	 * its flag is set. Clearing the flag on ACTION_UP or ACTION_CANCEL ends the chain at the next run.
	 */
	class RepetetiveUpdater implements Runnable {
		public void run() {
			// If both flags were set, increment wins. Once neither flag is set, nothing is posted
			// again and the chain stops.
			if (autoIncrement) {
				increment();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			}
			else if (autoDecrement) {
				decrement();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			}
		}
	}

	public void setDecimal() {
		// Only changes how the value looks, with a semitransparent red bold text. The value and
		// its range stay the same.
		this.valueText.setTextColor(this.getContext().getResources().getColor(R.color.app_red_semitransparent));
		valueText.setTypeface(valueText.getTypeface(), android.graphics.Typeface.BOLD);
	}
}
