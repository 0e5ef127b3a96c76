package com.renvitro.android.fuelcosts.vehicle;

/**
 * Interface for a handler to be invoked when the current active vehicle changes.
 */
public interface OnVehicleChangeListener {

	/**
	 * Called when the current vehicle is changed
	 * @param vehicleId id of the new current vehicle
	 */
	public void handleVehicleChange(long vehicleId);

}
