package com.renvitro.android.fuelcosts.email;

/**
 * Event handler invoked to save entered e-mail address.
 * 
 * @see EmailDialog
 * 
 */
public interface OnHandleEmailListener {
	/**
	 * Called only with an address that passed Utils.validateEmailAddress.
	 */
	void handleEmail(String emailAddress); 
}
