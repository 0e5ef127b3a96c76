/*
 * Keeps the app's vehicles in one static list, sorted by descending index, plus the currently
 * selected vehicle, and mirrors both to storage and preferences. init loads the list from file
 * storage, passing an instance of this class as the CSV callback whose readCSVLine appends one
 * parsed vehicle per line, and it must run before other methods rely on the list. add, delete and
 * update rewrite the whole list to storage after each change, while the selected index and the
 * next free vehicle index live in Preferences.
 */
package com.renvitro.android.fuelcosts.data;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VehicleList implements CSVReadCallback {

	/**
	 * Shared by every caller; getVehicleList hands out this same list.
	 */
	private static LinkedList<Vehicle> vehicleList = new LinkedList<Vehicle>();
	private static Vehicle selectedVehicle = null; 
	private static boolean initialized = false;
	
	/**
	 * Orders higher indices first, so indices 1, 3, 2 sort as 3, 2, 1 and position 0 holds the
	 * highest index.
	 */
	private static Comparator<Vehicle> sortComparator = new Comparator<Vehicle>() {

		@Override
		public int compare(Vehicle lhs, Vehicle rhs) {
			return (rhs.getIndex() > lhs.getIndex()) ? 1 : -1;
		}
		
	};

	/**
	 * Reloads only when forced or not yet loaded; on a read failure it shows a warning toast,
	 * leaves the flag false and returns false, so the next call tries again.
	 */
	public static boolean init(Activity context, boolean forceRead) {
		long selectedVehicleIndex;

		if (forceRead == true) {
			initialized = false;
		}

		if (initialized == true) {
			return true;
		}

		Preferences prefs = Preferences.getInstance(context
				.getApplicationContext());

		selectedVehicleIndex = prefs.getSelectedVehicleIndex();

		FileStorage storage = new FileStorage(context.getApplicationContext());

		VehicleList vl = new VehicleList();

		try {
			// Cleared before reading because readCSVLine appends into this static list.
			vehicleList.clear();
			storage.readVehicles(vl);
		} catch (OperationFailedException e) {
			Utils.getCustomToast(context, R.drawable.warning, e.getMessage(),
					Toast.LENGTH_LONG).show();

			initialized = false;

			return false;
		}

		sort();

		// find out current vehicle
		if (selectedVehicleIndex != Constants.VEHICLE_UNDEFINED) {
			// An index that matches no vehicle leaves the selection null.
			selectedVehicle = get(selectedVehicleIndex);
		} else if (!VehicleList.isEmpty()) {
			// With no stored selection, the first vehicle after sorting becomes selected, without
			// a toast.
			changeSelected(context, vehicleList.get(0), false); // no message,
																// because user
																// did not choose
																// the vehicle
		}

		// makes sure that index is preserved
		prefs.setVehicleIndex(getNextVehicleIndex());

		initialized = true;

		return true;
	}

	public static boolean isEmpty() {
		return vehicleList.isEmpty();
	}

	/**
	 * Also stores the index in preferences so the choice survives a reload; the toast shows the
	 * small icon and the vehicle's name.
	 */
	public static void changeSelected(Activity context,
			Vehicle newSelectedVehicle, boolean showMessage) {
		selectedVehicle = newSelectedVehicle;
		
		Preferences.getInstance(context.getApplicationContext())
				.setSelectedVehicleIndex(selectedVehicle.getIndex());

		if ( showMessage == true ) {
			Toast toast = Utils
					.getCustomToast(
							context,
							Vehicle.getVehicleSmallIcon(newSelectedVehicle.getIconId()),
							context.getResources().getString(R.string.msg_selected_vehicle)
							+ " " + newSelectedVehicle.getName());
			toast.show();
		}
	}

	/**
	 * Needs a selected vehicle. If the deleted vehicle was the selected one, the selection moves
	 * to the first remaining vehicle, or stays undefined when none remain; the list is then
	 * written to storage. Returns whether the selected vehicle was deleted.
	 */
	public static boolean delete(long vehicleIndex, Context context)
			throws OperationFailedException {
		boolean currentVehicleDeleted = false;

		Preferences prefs = Preferences
				.getInstance(context.getApplicationContext());

		if (vehicleIndex == selectedVehicle.getIndex()) {
			currentVehicleDeleted = true;
		}

		if (currentVehicleDeleted) {
			selectedVehicle = null;

			// reset selected vehicle
			prefs.setSelectedVehicleIndex(Constants.VEHICLE_UNDEFINED);
		}

		remove(vehicleIndex);

		// set new selected vehicle
		if (vehicleList.size() > 0 && currentVehicleDeleted) {
			selectedVehicle = vehicleList.get(0);
			prefs.setSelectedVehicleIndex(selectedVehicle.getIndex());
		}

		writeStorage(context.getApplicationContext()); // throws Exception

		return currentVehicleDeleted;
	}

	/**
	 * Linear search by index; null when absent.
	 */
	public static Vehicle get(long index) {
		for (Vehicle v : vehicleList) {
			if (v.getIndex() == index) {
				return v;
			}
		}

		// not found
		return null;
	}

	/**
	 * Removes every vehicle with that index, going through the iterator so the list can change
	 * during the loop.
	 */
	private static void remove(long index) {
		for (Iterator<Vehicle> vi = vehicleList.iterator(); vi.hasNext();) {
			Vehicle v = vi.next();

			if (v.getIndex() == index) {
				vi.remove();
			}
		}
	}

	/**
	 * The index comes from the stored next-index preference; the list is sorted before writing so
	 * storage keeps the same order.
	 */
	public static void add(Vehicle v, Activity context)
			throws OperationFailedException {
		Preferences prefs = Preferences.getInstance(context
				.getApplicationContext());

		// get index
		v.setIndex(prefs.getVehicleIndex());

		// add
		vehicleList.add(v);

		sort();

		// write
		try {
			writeStorage(context.getApplicationContext());
		} catch (OperationFailedException e) {
			// Rolling back the in-memory add keeps the list matching storage when the write fails;
			// the next-index preference is advanced only after a successful write, so a failed add
			// does not use up an index.
			remove(v.getIndex());
			throw e;
		}

		// increment index
		prefs.setVehicleIndex(v.getIndex() + 1);

		Utils.getCustomToast(context, R.drawable.accept,
				context.getResources().getString(R.string.msg_vehicle_create_success))
				.show();

		// A vehicle added while nothing is selected becomes the selected one.
		if (selectedVehicle == null) {
			selectedVehicle = v;
			prefs.setSelectedVehicleIndex(selectedVehicle.getIndex());
		}
	}

	/**
	 * Only rewrites storage from the in-memory list, then confirms with a toast.
	 */
	public static void update(Vehicle v, Activity context)
			throws OperationFailedException {
		writeStorage(context.getApplicationContext());

		Utils.getCustomToast(context, R.drawable.accept,
				context.getResources().getString(R.string.msg_vehicle_data_update_success)).show();
	}

	private static void writeStorage(Context context)
			throws OperationFailedException {
		Iterator<Vehicle> vi = vehicleList.iterator();
		FileStorage storage = new FileStorage(context);

		storage.writeVehicles(vi); // throws Exception
	}

	public void readCSVLine(List<String> values, long lineNumber)
			throws Exception {

		// Exactly ten fields, in the order Vehicle.CSVSerialize writes them; any other count
		// aborts with the line number.
		if (values.size() != 10) { // don't translate - internal constants
			throw new Exception("Corrupted data at line " + lineNumber);
		}

		Vehicle v = new Vehicle();

		// Index, distance and volume must parse as numbers or the parse throws; icon code and
		// consumption code go through getIntValueOrDefault with defaults 0 and METRICS_UNDEFINED.
		v.setIndex(Long.parseLong(values.get(0)));
		v.setName(CSVSerializable.csvDenormalize(values.get(1)));
		v.setBrand(CSVSerializable.csvDenormalize(values.get(2)));
		v.setModel(CSVSerializable.csvDenormalize(values.get(3)));
		v.setRegPlate(CSVSerializable.csvDenormalize(values.get(4)));
		v.setDistanceMetrics(new Distance(Integer.parseInt(values.get(5))));
		v.setVolumeMetrics(new Volume(Integer.parseInt(values.get(6))));
		v.setNote(CSVSerializable.csvDenormalize(values.get(7)));
		v.setIconId(Utils.getIntValueOrDefault(values.get(8), 0));
		// Consumption is built from the volume and distance codes set just above, so those setters
		// must run first.
		v.setConsumptionMetrics(new Consumption(v.getVolumeMetrics()
				.getMetrics(), v.getDistanceMetrics().getMetrics(), Utils
				.getIntValueOrDefault(values.get(9), Constants.METRICS_UNDEFINED)));

		vehicleList.add(v);
	}

	public static LinkedList<Vehicle> getVehicleList() {
		return vehicleList;
	}

	/**
	 * VEHICLE_UNDEFINED when nothing is selected.
	 */
	public static long getSelectedVehicleIndex() {
		return selectedVehicle == null ? Constants.VEHICLE_UNDEFINED : selectedVehicle.getIndex();
	}

	private static void sort() {
		Collections.sort(vehicleList, sortComparator);
	}

	/**
	 * One past the highest index, or 0 for an empty list; indices 0 and 4 give 5.
	 */
	private static long getNextVehicleIndex() {
		long maxIndex = 0;

		if (vehicleList.size() == 0) {
			return 0;
		}

		// find max index
		for (Vehicle v : vehicleList) {
			maxIndex = Utils.getMax(v.getIndex(), maxIndex);
		}

		return ++maxIndex;
	}

	public static int size() {
		return vehicleList.size();
	}

	/**
	 * A copy of the list, so later adds or removals here do not change it; the Vehicle objects
	 * themselves are shared.
	 */
	public static List<Vehicle> getVehicleListForScheduler() {
		return new LinkedList<Vehicle>(vehicleList);
	}
}
