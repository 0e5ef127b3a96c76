/*
 * Holds one fuel type's name, its event count and a display order from which getColorResourceId
 * picks one of five colour resources.
 */
package com.renvitro.android.fuelcosts.data;

import com.renvitro.android.fuelcosts.R;

public class FuelTypeEntry {

    String name;
    int eventCount;
    int order;

    public FuelTypeEntry() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    /**
     * Adds the given amount to the count instead of replacing it.
     */
    public void incEventCount(int eventCount) {
        this.eventCount += eventCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getColorResourceId() {
        // order % 5 cycles through five colours: order 7 gives 2 and fuel_type_3; slot 3 maps to
        // fuel_type_5 and slot 4 to fuel_type_4, and a negative order gives a negative remainder
        // such as -1 that reaches the default.
        int s = order % 5;
        switch (s) {
            case 0:
                return R.color.fuel_type_1;
            case 1:
                return R.color.fuel_type_2;
            case 2:
                return R.color.fuel_type_3;
            case 3:
                return R.color.fuel_type_5;
            case 4:
                return R.color.fuel_type_4;
            case 5:
                return R.color.fuel_type_1;
            default:
                return R.color.fuel_type_5;
        }
    }
}
