/*
 * Callback receiving a fuel type's name before and after FuelTypeDialog renamed it in the events.
 */
package com.renvitro.android.fuelcosts.data;

public interface FuelTypeUpdateListener {
    public void handleFuelTypeUpdate(String oldValue, String newValue);
}
