/*
 * Callback receiving a gas station's name before and after GasStationDialog renamed it in the
 * events.
 */
package com.renvitro.android.fuelcosts.data;

public interface GasStationUpdateListener {
    public void handleGasStationUpdate(String oldValue, String newValue);
}
