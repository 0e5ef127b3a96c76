package com.renvitro.android.fuelcosts.odo;

public interface OnHandleOdoListener {
    /**
     * Receives the parsed reading. For motor hours the value is scaled by 100.
     */
    void handleOdo(long odo);
}
