/*
 * Shows the vehicle's events in three swipeable tabs (refuel, service, other), with a custom tab
 * strip that stays in step with the pager. Every change of tab goes through onTabChanged, whether
 * it comes from a swipe, a tab click or startup. onTabChanged sets currentTab, recolours all tab
 * indicators, refreshes the event counter and stores the choice. currentTab is shared state: the
 * header's add button reads it to pick an editor, and updateCounter reads it to count events.
 * Dialog updates and content-change callbacks redraw the list fragment on screen.
 */
package com.renvitro.android.fuelcosts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.FuelTypeDialog;
import com.renvitro.android.fuelcosts.data.FuelTypeUpdateListener;
import com.renvitro.android.fuelcosts.data.GasStationDialog;
import com.renvitro.android.fuelcosts.data.GasStationUpdateListener;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

public class EventsActivity extends FragmentActivity implements OnVehicleChangeListener, FuelTypeUpdateListener,
		GasStationUpdateListener, EventsTabCallback {

	/**
	 * Indexed by the tab's child position, in the same order as the newTab calls in setupTabs
	 * (refuel, service, other), so both must be reordered together.
	 */
	private static final int[] tabIconSetSelected = new int[] {
		R.drawable.event_refuel,
		R.drawable.event_service,
		R.drawable.event_other
	};
	private static final int[] tabIconSetUnselected = new int[] {
		R.drawable.event_refuel_grey,
		R.drawable.event_service_grey,
		R.drawable.event_other_grey
	};

	protected com.google.android.gms.ads.AdView adView;
	protected ImageView vehicleIcon;

	private TabWidget tabWidget;
	ViewPager pager;

	/**
	 * Index 0..2 of the selected tab; it is also passed as the event type to EventList.size and
	 * picks the editor in onEventsAddClick.
	 */
	int currentTab = 0;

	EventsTabPagerAdapter tabPageAdapter;

	/**
	 * Handler for the header's add button, passed to both initHeader and updateHeader, so the
	 * editor opened always matches the tab selected at click time.
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onEventsAddClick(v);
		}
	};

	/** CALLED AT THE START OF ACTIVITY */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read data from persistent storage
		Shared.initData(this, false);

		// The custom title must be requested before setContentView; setFeatureInt below then
		// installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// update preferred locale
		SettingsActivity.setLocale(this);
		// define layout and header
		setContentView(R.layout.activity_events);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		// init header
		BaseActivity.initHeader(this, R.string.title_activity_events, this, true, addClickListener);

		// initialize the tabs and pager
		Bundle b = getIntent().getExtras();
		// An "eventType" extra from the launching intent takes priority over the stored last tab;
		// if extras exist but lack that key, getInt yields 0 and the refuel tab opens.
		if (b != null) {
			currentTab = b.getInt("eventType");
		} else {
			// recovering last selected tab
			currentTab = Preferences.getInstance(getApplicationContext()).getLastEventsTab();
		}
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// Runs before pager is assigned; that is fine because the click listeners only touch pager
		// when a tab is actually clicked.
		setupTabs();

		pager = (ViewPager) findViewById(R.id.eventsPager);
		tabPageAdapter = new EventsTabPagerAdapter(getSupportFragmentManager(), this);

		pager.setAdapter(tabPageAdapter);

		// Swipes are routed into onTabChanged so the tab strip, counter and stored preference
		// follow the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				onTabChanged(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// select last selected tab
		pager.setCurrentItem(currentTab);
		// Called directly so the tab colours, counter and stored preference are set at startup
		// even if the pager dispatches no page selection for the initial item.
		onTabChanged(currentTab);

		adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
		BaseActivity.adInit(adView);
	}

	/** CALLED WHEN ACTIVITY ENTERS A STATE IN WHICH IT SHOULD WITHDRAW FROM UI */
	@Override
	public void onPause() {
		// pause the ad
		BaseActivity.adPause(adView);
		super.onPause();
	}

	/** CALLED WHEN USER BROUGHT ACTIVITY BACK IN THE FOREGROUND */
	@Override
	protected void onResume() {
		super.onResume();

		// update header
		BaseActivity.updateHeader(this, this, true, addClickListener);

		// resume the ad
		BaseActivity.adResume(adView);
	}

	/** CALLED BEFORE THE ACTIVITY IS DESTROYED */
	@Override
	public void onDestroy() {
		// destroy the ad
		BaseActivity.adDestroy(adView);
		super.onDestroy();
	}

	/**
	 * Creates the tabs with tags "0", "1" and "2", each with its grey icon; onTabChanged later
	 * swaps in the highlighted icon for the selected one.
	 */
	private void setupTabs() {
		// setup the tabWidget and tabs
		newTab(String.valueOf(0), R.string.label_tab_refuel, R.drawable.event_refuel_grey);
		newTab(String.valueOf(1), R.string.label_tab_service, R.drawable.event_service_grey);
		newTab(String.valueOf(2), R.string.label_tab_other, R.drawable.event_other_grey);

		tabWidget.setCurrentTab(currentTab);

		tabWidget.setStripEnabled(false);

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click on the already selected tab is ignored; otherwise the tag is parsed
					// back to its index, onTabChanged sets currentTab, and the pager is moved to
					// that same index.
					if (!v.getTag().equals(String.valueOf(currentTab))) {
						onTabChanged(Integer.parseInt((String) v.getTag()));
						pager.setCurrentItem(currentTab);
					}
				}
			});
		}

	}

	/**
	 * Inflated without attaching to the parent and then added explicitly; the tag string is what
	 * the click listener and onTabChanged compare against.
	 */
	private void newTab(String tag, int labelId, int iconId) {
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.event_tab,
				tabWidget, false);
		((TextView) tabIndicator.findViewById(R.id.text)).setText(labelId);
		((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(iconId);
		tabIndicator.setTag(tag);

		tabWidget.addView(tabIndicator);
	}

	public void onEventsAddClick(View v) {
		Intent i = null;
		// Tab 0 opens the refuel editor, 1 the service editor and 2 the other-event editor; any
		// other value leaves i null and nothing is started.
		switch (currentTab) {
		case 0: i = new Intent(this, RefuelEventActivity.class);
				break;
		case 1: i = new Intent(this, ServiceEventActivity.class);
				break;
		case 2: i = new Intent(this, OtherEventActivity.class);
				break;
		}
		if (i != null) {
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (BaseActivity.onKeyPressed(this, keyCode, event)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/** HANDLE BACK BUTTON */
	@Override
	public void onBackPressed () {
		// get back to MainActivity ("home" screen)
		Intent intent = new Intent(this, MainActivity.class);
		// Returns to an existing MainActivity and finishes the activities above it in the task;
		// super.onBackPressed is not called, so the default back handling is replaced.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	/**
	 * Function called when selected vehicle changes
	 */
	public void handleVehicleChange(final long index) {
		// execute the vehicle update
		BaseActivity.changeVehicle(this, index);
	}

	/** USED TO SCROLL LISTVIEW TO THE END */
	public void onBottomClick(View v) {
		// The fragment registered for the visible page is cast to EventsListFragment and asked to
		// scroll.
		EventsListFragment eventsListFragment = (EventsListFragment) ((EventsTabPagerAdapter) pager
				.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
		eventsListFragment.scrollListViewToBottom();
	}

	/** USED TO SCROLL LISTVIEW TO THE BEGINNING */
	public void onTopClick(View v) {
		EventsListFragment eventsListFragment = (EventsListFragment) ((EventsTabPagerAdapter) pager
				.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
		eventsListFragment.scrollListViewToTop();
	}

	public void onFuelClick(View v) {
		FuelTypeDialog dialog = new FuelTypeDialog(this, this);
		dialog.show();
	}

	public void onGasStationClick(View v) {
		GasStationDialog dialog = new GasStationDialog(this, this);
		dialog.show();
	}

	/** CALLED WHEN USER CLICKS "EXPORT" BUTTON (EXPORT DATA) */
	public void onExportClick(View v) {
		Bundle b = new Bundle();

		// DataActivity receives the selected vehicle index and the export action code as extras.
		b.putLong("vehicleIndex", VehicleList.getSelectedVehicleIndex());
		// identify action code
		b.putInt("vehicleAction", Constants.VEHICLE_ACTION_EXPORT);

		Intent intent = new Intent(this, DataActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * Fills label_event_count with the number of events of the selected type, e.g. 12 refuel
	 * events when currentTab is 0.
	 */
	public void updateCounter() {
		TextView counter = (TextView) findViewById(R.id.textEvents);
		 counter.setText(getResources()
				.getString(R.string.label_event_count, EventList.size(currentTab)));
	}

	/**
	 * Both fuel type values are ignored; the visible list is simply redrawn, which also recomputes
	 * its fuel colours.
	 */
	@Override
	public void handleFuelTypeUpdate(String oldFuelType, String newFuelType) {
		EventsListFragment eventsListFragment = (EventsListFragment) ((EventsTabPagerAdapter) pager
				.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
		eventsListFragment.refreshEventsListView();
	}

	@Override
	public void handleGasStationUpdate(String oldGasStation, String newGasStation) {
		// The gas station names are not used; redrawing the visible list is enough to show the new
		// name.
		EventsListFragment eventsListFragment = (EventsListFragment) ((EventsTabPagerAdapter) pager
				.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
		eventsListFragment.refreshEventsListView();
	}

	public void onTabChanged(int position) {

		// Only positions 0, 1 and 2 change currentTab; any other value keeps the old tab, yet it
		// is still passed to tabWidget.setCurrentTab below.
		if (position == 0) {
			currentTab = 0;
		} else if (position == 1) {
			currentTab = 1;
		} else if (position == 2) {
			currentTab = 2;
		}
		tabWidget.setCurrentTab(position);
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View tab = tabWidget.getChildAt(i);
			View indicator = tab.findViewById(
					R.id.tabSelector);
			TextView textView = (TextView) tab.findViewById(R.id.text);
			ImageView imageView = (ImageView) tab.findViewById(R.id.icon);
			// A tab is treated as selected by its tag, not its child index: it gets white
			// indicator and text and the coloured icon, and every other tab gets grey.
			if (String.valueOf(position).equals(tab.getTag())) {
				indicator
						.setBackgroundColor(android.graphics.Color.WHITE);
				textView.setTextColor(android.graphics.Color.WHITE);
				imageView.setImageResource(tabIconSetSelected[i]);
			} else {
				indicator.setBackgroundColor(getResources().getColor(
						R.color.app_grey));
				textView.setTextColor(getResources().getColor(
						R.color.app_light_grey));
				imageView.setImageResource(tabIconSetUnselected[i]);
			}
		}
		// Recounted after every tab change because the count depends on currentTab; the tab is
		// then saved so the next launch without extras opens it.
		updateCounter();
		// store last selected tab
		Preferences.getInstance(getApplicationContext()).setLastEventsTab(currentTab);
	}

	/**
	 * List fragments call this after their content changes (for example after a delete), so the
	 * counter stays in line with EventList.
	 */
	@Override
	public void onEventsTabContentChange() {
		updateCounter();
	}

}
