/*
 * Shows the app's version and turns each tap on the info screen into an outgoing intent. The taps
 * open the release notes screen, a mail to the contact address through a chooser, or browser views
 * of the donation and social pages. The public click methods take a View, the form that layout
 * onClick attributes call.
 */
package com.renvitro.android.fuelcosts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.tools.Constants;

/**
 * About the application: its version, the release notes, the contact address, donation and
 * social page links.
 */
public class InfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity's onCreate sets the layout, so the version text view can only be looked up
		// after this call.
		super.onCreate(savedInstanceState, R.layout.activity_info,
				R.string.title_activity_info, null, false, null);

		((TextView) findViewById(R.id.infoVersionText)).setText(
				getResources().getString(R.string.info_version, BuildConfig.VERSION_NAME));
	}

	public void onReleaseNotesClick(View view) {
		startActivity(new Intent(this, ReleaseNotesActivity.class));
	}

	public void onContactClick(View view) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("plain/text");
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { Constants.CONTACT_EMAIL_ADDRESS });
		// The subject holds the app name and version, so each mail names the build it comes from.
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, Constants.APP_NAME + " " + BuildConfig.VERSION_NAME);
		// The chooser, titled from a string resource, lets the user pick which app sends the mail.
		startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.chooser_send_email)));
	}

	public void onDonateClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PAYPAL_DONATE_PAGE)));
	}

	public void onSocialClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_FB_URL)));
	}
}
