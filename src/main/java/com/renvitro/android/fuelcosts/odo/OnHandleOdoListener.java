package com.renvitro.android.fuelcosts.odo;

public interface OnHandleOdoListener {
    /**
     * Receives the parsed reading. When metrics is 2 the value is scaled by 100.
     */
    void handleOdo(long kms);
}
