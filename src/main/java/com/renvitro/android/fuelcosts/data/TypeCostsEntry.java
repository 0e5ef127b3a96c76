package com.renvitro.android.fuelcosts.data;

/**
 * Costs of one type (fuel, service or an other event type) in the costs layout.
 */
public class TypeCostsEntry {
	String type;
	double costs;

	public TypeCostsEntry(String type, double costs) {
		this.type = type;
		this.costs = costs;
	}

	public String getType() {
		return type;
	}
	public double getCosts() {
		return costs;
	}
}
