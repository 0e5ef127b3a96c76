/*
 * Shows the events of one type for the selected vehicle as a styled list, one fragment per tab.
 * onActivityCreated loads shared data and binds itemList from EventList to a custom ArrayAdapter.
 * For refuel lists it also builds a fuel-usage map that colours fuel names. Each row is rendered
 * in getView from an EventDisplayData object. A row's icon opens a context menu whose item id
 * carries the event index and whose order picks edit, delete or clone. Deletion is confirmed in a
 * dialog; refreshEventsListView then redraws the list, recomputes the map and notifies the host
 * through EventsTabCallback.
 */
package com.renvitro.android.fuelcosts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventDisplayData;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.FuelTypeEntry;
import com.renvitro.android.fuelcosts.data.StatisticsHolder;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class EventsListFragment extends ListFragment {

	private MySimpleArrayAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * -1 until set from the tab id or from saved state; compared against the Event.EVENT_TYPE_*
	 * constants to choose row layout, editor and map handling.
	 */
	public int eventType = -1;
	/**
	 * Fetched once from EventList.getList and kept across retained recreations; later changes
	 * reach the screen only through notifyDataSetChanged on the adapter built over this list.
	 */
	private List<Event> itemList = null;

	/**
	 * Set only when this fragment built the open context menu, so it can ignore context item
	 * selections that other fragments in the same activity also receive.
	 */
	boolean ctxMenu = false;
	/**
	 * Stored with a leading space so it can be appended directly after a number.
	 */
	String currency = null;
	Vehicle vehicle = null;
	GregorianCalendar calEvent = null;
	GregorianCalendar calNextEvent = null;
	String[] monthList = null;
	ProgressDialog dialog = null;
	/**
	 * Maps a fuel type description to its entry; it stays null for non-refuel lists, and getView
	 * then skips colouring.
	 */
	HashMap<String, FuelTypeEntry> fuelUsageMap = null;
	EventsTabCallback callback = null;

	public EventsListFragment() {
		super();
	}

	/**
	 * tabId must be a decimal integer string, or parseInt throws NumberFormatException; the
	 * no-argument constructor leaves callback null, which refreshEventsListView tolerates.
	 */
	public EventsListFragment(String tabId, EventsTabCallback callback) {
		super();
		this.setEventType(Integer.parseInt(tabId));
		this.callback = callback;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/**
	 * Only the event type is saved; the list itself is re-read from EventList when needed.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Storing list data in Bundle ...
		outState.putInt("eventType", eventType);
	}

	/**
	 * Builds every row on demand in getView; actionItems is the same list the adapter was created
	 * with.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<Event> {
		private final List<Event> actionItems;

		public MySimpleArrayAdapter(Context context, List<Event> values) {
			super(context, R.layout.event_item, values);
			this.actionItems = values;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			String tmp;

			// Rows are recycled, so every view touched below is set in each branch (shown, hidden
			// or refilled); a branch that skipped a view would leave the values of an earlier
			// event on screen.
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.event_item, null);
			}
			TextView tvDate = (TextView) rowView.findViewById(R.id.text_date);
			TextView tv11 = (TextView) rowView.findViewById(R.id.text_0_1);
			TextView tv12 = (TextView) rowView.findViewById(R.id.text_1_1);
			LinearLayout odoLayout = (LinearLayout) rowView.findViewById(R.id.layoutOdo);
			TextView tv22 = (TextView) rowView.findViewById(R.id.text2_2);
			TextView tvNote = (TextView) rowView.findViewById(R.id.text_note);

			ImageView indicator = (ImageView) rowView.findViewById(R.id.indicator);

			LinearLayout distConsumptionLayout = (LinearLayout) rowView.findViewById(R.id.distConsumptionLayout);

			// -----------------------------------------------------------------
			EventDisplayData eventDisplayData = new EventDisplayData(actionItems, position, currency,
					vehicle.getVolumeMetrics(), vehicle.getDistanceMetrics(), this.getContext());
			Event currentEvent = eventDisplayData.getEvent();

			// month divider
			TextView tvMonth = (TextView) rowView.findViewById(R.id.monthDelimiter);
			if (eventDisplayData.getMonthDelimiter() != null) {
				tvMonth.setVisibility(View.VISIBLE);
				// Calendar.MONTH is zero-based, so month_list must start with January; month 2
				// shows monthList[2] followed by a space and the year.
				tmp = monthList[eventDisplayData.getMonthDelimiter().get(Calendar.MONTH)] + " "
						+ eventDisplayData.getMonthDelimiter().get(Calendar.YEAR);
				tvMonth.setText(tmp);
			} else {
				tvMonth.setVisibility(View.GONE);
			}

			// date
			tvDate.setText(eventDisplayData.getDateString());

			// row 1-1 (volume)
			switch (currentEvent.getType()) {
			// Refuel rows show volume and price, service rows only the price, and other rows the
			// absolute price and description, or just the description when the price is 0.
			case Event.EVENT_TYPE_REFUEL:
				tv12.setText(eventDisplayData.getVolumeString()
							+ " / " + eventDisplayData.getPriceString());
				break;
			case Event.EVENT_TYPE_SERVICE:
				tv12.setText(eventDisplayData.getPriceString());
				break;
			case Event.EVENT_TYPE_OTHER:
				if (currentEvent.getPrice() != 0) {
					tv12.setText(eventDisplayData.getAbsPriceString() + " - " + currentEvent.getTypeDescr());
				} else {
					tv12.setText(currentEvent.getTypeDescr());
				}
				break;
			}

			// odo reading
			odoLayout.removeAllViews();
			// Existing digit views are removed first because recycled rows still hold them. The
			// first '.' or ',' switches all later characters to the decimal digit style, and the
			// separator itself is not drawn. Each digit is followed by a delimiter view, the last
			// one included. For example, "1234.5" gives four plain digits and one decimal digit,
			// each with a delimiter after it.
			tmp = eventDisplayData.getOdoString();
			if (tmp != null) {
				boolean decDigit = false;
				for (int i = 0; i < tmp.length(); i++) {
					if ((tmp.charAt(i) == '.') || (tmp.charAt(i) == ',')) {
						decDigit = true;
					} else {
						View digitView;
						if (decDigit) {
							digitView = inflater.inflate(R.layout.odo_number_item_decimal, null);
						} else {
							digitView = inflater.inflate(R.layout.odo_number_item, null);
						}
						TextView oneDigitView = (TextView) digitView.findViewById(R.id.odo);
						oneDigitView.setText(Character.toString(tmp.charAt(i)));
						odoLayout.addView(digitView);
						// delimiter between odo digits
						inflater.inflate(R.layout.odo_number_delimiter, odoLayout);
					}
				}
			}

			// other data
			switch (currentEvent.getType()) {
			case Event.EVENT_TYPE_REFUEL:
				FuelTypeEntry fuel = null;
				// Null for lists built before the map existed; the fuel name then stays
				// uncoloured.
				if (fuelUsageMap != null) {
					fuel = fuelUsageMap.get(currentEvent.getTypeDescr());
				}
				String typeDescr = currentEvent.getTypeDescr();

				// add gas station name
				if ((currentEvent.getGasStation() != null) && (currentEvent.getGasStation().length() > 0)) {
					if (typeDescr.length() > 0) {
						typeDescr += " - " + currentEvent.getGasStation();
					} else {
						typeDescr = currentEvent.getGasStation();
					}
				}

				if (typeDescr.length() == 0) {
					tv11.setVisibility(View.GONE);
				} else {
					// The colour span covers only the length of the fuel type, so the appended
					// station keeps the default colour; for "Diesel - X" only the first 6
					// characters are coloured.
					SpannableString spanText = new SpannableString(typeDescr);
					if (fuel != null) {
						int color = getResources().getColor(fuel.getColorResourceId());
						spanText.setSpan(new ForegroundColorSpan(color), 0, currentEvent.getTypeDescr()
								.length(), 0);
					}
					tv11.setText(spanText, TextView.BufferType.SPANNABLE);
					tv11.setVisibility(View.VISIBLE);
				}
				// add tank status indicator
				indicator.setVisibility(View.VISIBLE);
				// Only FULL_TANK_SET means a full tank; any other value shows the not-full icon.
				if (currentEvent.getFullTank() == Constants.FULL_TANK_SET) {
					indicator.setImageResource(R.drawable.full);
				} else {
					indicator.setImageResource(R.drawable.not_full);
				}

				// add unit price data
				LinearLayout unitPriceLayout = (LinearLayout) rowView.findViewById(R.id.layout_unitPrice);
				// The unit price line appears only when a unit price exists. A "+" difference gets
				// a red background, a "-" difference a green one, and anything else a grey one.
				// With no difference the view turns INVISIBLE and keeps its space.
				if (eventDisplayData.getUnitPriceString() != null) {
					TextView tvUnitPrice = (TextView) rowView.findViewById(R.id.text_1_2);
					TextView tvUnitPriceDiff = (TextView) rowView.findViewById(R.id.text_1_3);
					unitPriceLayout.setVisibility(View.VISIBLE);
					tvUnitPrice.setText(eventDisplayData.getUnitPriceString());
					// unit price diff
					String unitPriceDiff = eventDisplayData.getUnitPriceDiffString();
					if (unitPriceDiff != null) {
						tvUnitPriceDiff.setVisibility(View.VISIBLE);
						if (unitPriceDiff.startsWith("+")) {
							tvUnitPriceDiff.setTextColor(Color.WHITE);
							Utils.setCustomBackgroud(tvUnitPriceDiff, getResources().getDrawable(
									R.drawable.background_red_rounded));
						} else if (unitPriceDiff.startsWith("-")) {
							tvUnitPriceDiff.setTextColor(Color.WHITE);
							Utils.setCustomBackgroud(tvUnitPriceDiff, getResources().getDrawable(
									R.drawable.background_green_rounded));
						} else {
							tvUnitPriceDiff.setTextColor(Color.WHITE);
							Utils.setCustomBackgroud(tvUnitPriceDiff, getResources().getDrawable(
									R.drawable.background_grey_rounded));
						}
						tvUnitPriceDiff.setText(unitPriceDiff);
					} else {
						tvUnitPriceDiff.setVisibility(View.INVISIBLE);
					}
				} else {
					unitPriceLayout.setVisibility(View.GONE);
				}

				break;
			default:
				// Only refuel rows use the fuel type line; all other types hide it.
				tv11.setVisibility(View.GONE);
			}

			switch (currentEvent.getType()) {
			case Event.EVENT_TYPE_OTHER:
				// add information regarding refunds and fees
				indicator.setVisibility(View.VISIBLE);
				// For other events the indicator shows the sign of the price: 0 shows the info
				// icon, a negative price (refund) the plus icon, and a positive price (fee) the
				// minus icon.
				if (currentEvent.getPrice() == 0) {
					indicator.setImageResource(R.drawable.price_info);
				} else if (currentEvent.getPrice() < 0) {
					// refund
					indicator.setImageResource(R.drawable.price_plus);
				} else {
					// fee
					indicator.setImageResource(R.drawable.price_minus);
				}
				break;
			}

			// distance + consumption
			if (eventDisplayData.getDistString() != null) {
				// The distance line comes first, with the consumption line appended on a new line
				// when present; labels pass through Html.fromHtml because the string resources
				// carry markup.
				distConsumptionLayout.setVisibility(View.VISIBLE);
				String odoDistLabel = getContext().getString(
						R.string.label_odo_since_previous, eventDisplayData.getDistString());
				tv22.setText(Html.fromHtml(odoDistLabel));
				if (eventDisplayData.getAvgConsumptionString() != null) {
					tv22.append("\n");
					tv22.append(Html
							.fromHtml(getResources().getString(R.string.label_consumption_since_previous,
									eventDisplayData.getAvgConsumptionString())));
				}
			} else {
				// Without a distance the consumption may still be shown alone; if neither exists
				// the whole block is hidden.
				if (eventDisplayData.getAvgConsumptionString() != null) {
					distConsumptionLayout.setVisibility(View.VISIBLE);
					tv22.setText(Html.fromHtml(getResources().getString(R.string.label_consumption_since_previous,
							eventDisplayData.getAvgConsumptionString())));
				} else {
					distConsumptionLayout.setVisibility(View.GONE);
				}
			}

			// note
			if ((currentEvent.getNote() != null) && (currentEvent.getNote().length() > 0)) {
				tvNote.setText(currentEvent.getNote());
				tvNote.setVisibility(View.VISIBLE);
			} else {
				tvNote.setVisibility(View.GONE);
			}

			// context menu
			ImageView ivIcon = (ImageView) rowView.findViewById(R.id.icon1);
			// The event index is kept as a Long tag so onCreateContextMenu can read it back; a
			// click opens the context menu registered on this icon.
			ivIcon.setTag(Long.valueOf(currentEvent.getIndex()));
			ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().openContextMenu(v);
				}
			});

			registerForContextMenu(ivIcon);

			Utils.setCustomItemBackgroud(this.getContext(), rowView);
			return rowView;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retaining the instance keeps adapter and itemList across configuration changes; the checks
		// below reuse them instead of rebuilding, the adapter only while its activity is the same.
		setRetainInstance(true);
		// style list element
		getListView().setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.transparent)));
		getListView().setDividerHeight((int) getResources().getDimension(R.dimen.list_item_padding));
		getListView().setSelector(android.R.color.transparent);
		getListView().setCacheColorHint(android.R.color.transparent);

		// read data from persistent storage (if needed)
		Shared.initData(this.getActivity(), false);

		if (savedInstanceState != null) {
			// Restores the type when the system recreates the fragment through the no-argument
			// constructor, which leaves eventType at -1.
			eventType = savedInstanceState.getInt("eventType");
		}

		Preferences pref = Preferences.getInstance(getActivity().getApplicationContext());

		// Re-read on every creation; getView needs it for volume and distance units, so rows must
		// not be drawn before this runs.
		vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
		currency = " " + pref.getCurrency();
		calEvent = new GregorianCalendar();
		calNextEvent = new GregorianCalendar();
		monthList = getResources().getStringArray(R.array.month_list);
		// Refreshed each time because a retained instance would otherwise inflate rows with the
		// previous activity.
		this.inflater = LayoutInflater.from(getActivity());
		if (itemList == null) {
			itemList = EventList.getList(getEventType());
		}
		// A new adapter is built when none exists or when its context is an earlier activity, e.g.
		// after a rotation, while itemList is reused as is.
		if (adapter == null || adapter.getContext() != getActivity()) {
			adapter = new MySimpleArrayAdapter(getActivity(), itemList);
		}

		// attach adapter
		setListAdapter(adapter);

		// compute fuel usage map for this vehicle
		if (getEventType() == Event.EVENT_TYPE_REFUEL) {
			// The map is computed only for refuel lists, since only refuel rows colour fuel names.
			StatisticsHolder statsHolder = new StatisticsHolder();
			fuelUsageMap = statsHolder.retrieveFuelUsageToDisplayList();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getString(R.string.label_menu_event_action));
		String[] menuItems = getResources().getStringArray(R.array.menu_event_action);
		Long eventIndex = (Long) v.getTag();
		for (int i = 0; i < menuItems.length; i++) {
			// Every item uses the event index as its id, narrowed with intValue, and its array
			// position as order; onContextItemSelected maps orders 0, 1 and 2 to edit, delete and
			// clone, so menu_event_action must list them in that order.
			menu.add(Menu.NONE, eventIndex.intValue(), i, menuItems[i]);
		}
		ctxMenu = true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!ctxMenu) {
			return super.onContextItemSelected(item);
		} else {
			ctxMenu = false;
		}
		// The event is looked up by index and type; edit and clone open the same editor, differing
		// only in the eventClone flag.
		final Event event = EventList.get(item.getItemId(), getEventType());
		switch (item.getOrder()) {
		case 0:// EDIT
			onContextItemEdit(event.getIndex(), false);
			break;
		case 1:// DELETE
			offerEventRemove(getActivity(), event.getIndex());
			break;
		case 2:// CLONE
			onContextItemEdit(event.getIndex(), true);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Passes the event index and the clone flag as extras; the editor is chosen by this fragment's
	 * type, and an unknown type starts nothing.
	 */
	public void onContextItemEdit(final long index, boolean clone) {
		Bundle b = new Bundle();

		b.putLong("eventIndex", index);
		b.putBoolean("eventClone", clone);

		Intent i = null;
		switch (getEventType()) {
		case Event.EVENT_TYPE_REFUEL:
			i = new Intent(getActivity(), RefuelEventActivity.class);
			break;
		case Event.EVENT_TYPE_SERVICE:
			i = new Intent(getActivity(), ServiceEventActivity.class);
			break;
		case Event.EVENT_TYPE_OTHER:
			i = new Intent(getActivity(), OtherEventActivity.class);
			break;
		}
		if (i != null) {
			i.putExtras(b);
			this.startActivity(i);
		}
	}

	/**
	 * Deletion runs only after the positive button. On failure the exception message is appended
	 * to the error text. In both cases a toast is shown and the list is refreshed.
	 */
	public void offerEventRemove(final Activity activity, final long eventIndex) {
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setMessage(R.string.alert_delete_event);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.delete, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				String msgText;
				int icon;
				try {
					EventList.delete(activity.getApplicationContext(), eventIndex, getEventType(), VehicleList
							.getSelectedVehicleIndex());
					msgText = getResources().getString(R.string.msg_event_delete_success);
					icon = R.drawable.accept;
				} catch (OperationFailedException e) {
					msgText = getResources().getString(R.string.msg_event_delete_error) + e.getMessage();
					icon = R.drawable.warning;
				}
				Utils.getCustomToast(activity, icon, msgText).show();
				refreshEventsListView();
			}
		});

		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

	}

	/**
	 * Redraws from the shared list, recomputes the fuel map for refuel lists and then notifies the
	 * host, which updates its counter.
	 */
	public void refreshEventsListView() {
		((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		// update fuel usage map to display
		if (getEventType() == Event.EVENT_TYPE_REFUEL) {
			StatisticsHolder statsHolder = new StatisticsHolder();
			fuelUsageMap = statsHolder.retrieveFuelUsageToDisplayList();
		}
		if (callback != null) {
			callback.onEventsTabContentChange();
		}
	}

	/** USED TO SCROLL LISTVIEW TO THE END */
	public void scrollListViewToBottom() {
		final ListView listview = getListView();
		// Posted so the selection is applied after pending layout work; the last row has index
		// count - 1.
		listview.post(new Runnable() {
			@Override
			public void run() {
				listview.setSelection(listview.getAdapter().getCount() - 1);
			}
		});
	}

	/** USED TO SCROLL LISTVIEW TO THE BEGINNING */
	public void scrollListViewToTop() {
		final ListView listview = getListView();
		listview.post(new Runnable() {
			@Override
			public void run() {
				// Also posted, so it runs after any pending layout, like the scroll to the bottom.
				listview.setSelection(0);
			}
		});
	}
}
