package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvitro.android.fuelcosts.tools.Constants;

/**
 * Main screen's promo toolbox: the entries are offered one after another in the order of their
 * ids (Constants.AD_*), the next one being the id that the preferences hold.
 */
public class AdManager {

	/**
	 * @return the id of the entry to show, or Constants.AD_NONE once all have been offered
	 */
	public static int getAdIdToDisplay(Preferences prefs) {
		int adId = prefs.getNextAdId();
		if (adId < Constants.AD_APP_NOADS_DOWNLOAD || adId > Constants.AD_FB) {
			return Constants.AD_NONE;
		}
		return adId;
	}

	/**
	 * @return the text of the entry, or -1 for none
	 */
	public static int getAdTextResId(int adId) {
		switch (adId) {
		case Constants.AD_APP_NOADS_DOWNLOAD:
			return R.string.ad_app_noads_download;
		case Constants.AD_SETUP_AUTO_BACKUP:
			return R.string.ad_setup_auto_backup;
		case Constants.AD_SETUP_CLOUD_BACKUP:
			return R.string.ad_setup_cloud_backup;
		case Constants.AD_FB:
			return R.string.ad_fb;
		default:
			return -1;
		}
	}

	/**
	 * @return what a click on the entry opens, or null for none
	 */
	public static Intent getAdClickIntent(int adId, Context context) {
		switch (adId) {
		case Constants.AD_APP_NOADS_DOWNLOAD:
			return new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.NOADS_VERSION_MARKET_URL));
		case Constants.AD_SETUP_AUTO_BACKUP:
			return new Intent(context, AutoBackupActivity.class);
		case Constants.AD_SETUP_CLOUD_BACKUP:
			return new Intent(context, CloudBackupActivity.class);
		case Constants.AD_FB:
			return new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_FB_URL));
		default:
			return null;
		}
	}
}
