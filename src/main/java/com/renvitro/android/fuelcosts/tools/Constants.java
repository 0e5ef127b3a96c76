/*
 * Shared constants for the app: -1 sentinels for unset values, small integer codes for flags,
 * price types, backup modes and ad slots, storage file names and separators, notification ids, and
 * timing values. Two of them tie into shown code: CSVReader defaults to DATA_CSV_SEPARATOR and
 * EdUtils uses BACKGROUND_SERVICE_XORK as its XOR key.
 */
package com.renvitro.android.fuelcosts.tools;

import android.os.Environment;

public class Constants
{ 
	public static final String APP_NAME = "FuelAndCosts";
	public static final String APP_PACKAGE = "com.renvitro.android.fuelcosts";
	
	public static final String APP_FB_URL = "http://social.example/appPage";
	
	public static final int VALUE_UNDEFINED = -1;
	public static final long TIME_UNDEFINED = -1;
	public static final int VEHICLE_UNDEFINED = -1;
	public static final long ODO_UNDEFINED = -1;
	public static final int METRICS_UNDEFINED = -1;
	public static final int EVENT_TYPE_UNDEFINED = -1;
	public static final int MONTH_UNDEFINED = -1;
	
	public static final int FULL_TANK_SET = 1;
	public static final int FULL_TANK_UNSET = 0;
	
	public static final int VEHICLE_ACTION_EXPORT = 1;
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR = 1;
	
	/**
	 * These paths are resolved once, when the class is first loaded, and each of the later three
	 * nests under the first.
	 */
	public static final String APPLICATION_OBSOLETE_DIR = Environment.getExternalStorageDirectory().getPath() + "/fuelAndCosts";
	public static final String APPLICATION_OBSOLETE_INITIAL_BACKUP_DIR = Environment.getExternalStorageDirectory().getPath() + "/fuelAndCosts/backup";
	public static final String APPLICATION_OBSOLETE_INITIAL_AUTO_BACKUP_DIR = Environment.getExternalStorageDirectory().getPath() + "/fuelAndCosts/backup/auto";
	public static final String APPLICATION_OBSOLETE_EXPORT_DIR = Environment.getExternalStorageDirectory().getPath() + "/fuelAndCosts/export";
	
	public static final char DATA_CSV_SEPARATOR = '|';
	
	public static final String VEHICLE_STORAGE_FILE = "vehicles.csv";
	/**
	 * Unlike the other two names, this holds a "#VID#" token rather than a final file name.
	 */
	public static final String EVENTS_STORAGE_FILE = "events_#VID#.csv";
	public static final String SCHEDULED_EVENTS_STORAGE_FILE = "schedules.csv";
	
	public static final String DEFAULT_LANG_CODE = "en";

	/**
	 * Statistics and export use ';' while the stored data files use the '|' above.
	 */
	public static final char STAT_CSV_SEPARATOR = ';';
	public static final char EXPORT_CSV_SEPARATOR = ';';
		
	public static final int NOTIFICATION_ID_ALARM = 0;
	public static final int NOTIFICATION_ID_BACKUP = 1;
	public static final int NOTIFICATION_ID_EMAIL_BACKUP = 2;
	public static final int NOTIFICATION_ID_CLOUD_BACKUP = 3;
	
	public static final CharSequence  NOTIF_CHANNEL_NAME = "Notifications";
	public static final String NOTIF_CHANNEL_ID = "FAC";
	public static final String NOTIF_CHANNEL_DESCRIPTION = "PUSH Notifications";
	
	public static final int ALARM_INITIAL_DELAY = 1*60;
	public static final int ALARM_MIN_HOUR = 7;
	/**
	 * 1 × 60 × 60 × 1000 = 3,600,000, which still fits in an int.
	 */
	public static final int ALARM_SCHEDULER_INTERVAL = 1*60*60*1000;
		
	public static final String CONTACT_EMAIL_ADDRESS = "support@apps.example";
	
	public static final String PAYPAL_DONATE_PAGE = "https://www.paypal.com/webapps/mpp/send-money-online";
	
	public static final int CHART_LINE_WIDTH_MULTIPLIER = 2;
	public static final int CHART_MAIN_LINE_WIDTH_MULTIPLIER = 3;
	
	public static final int PRICE_TYPE_EXPENSE = 0;
	public static final int PRICE_TYPE_EARNING = 1;
	public static final int PRICE_TYPE_INFO = 2;
	
	public static final int AUTO_BACKUP_OFF = 0;
	public static final int AUTO_BACKUP_DAILY = 1;
	public static final int AUTO_BACKUP_WEEKLY = 2;
	public static final int AUTO_BACKUP_MONTHLY = 3;
	
	public static final int AUTO_BACKUP_EMAIL_MAX_ERRORS = 3;
	
	public static final String EMAIL_SERVICE_URL = "RwcRAkxGTBJYD0EfThFKBQ4RAUMWBAIGGk0GQBVANFoOQykPFytAABEBWQgTDAAVDhtDOEoaFxoLSg==";
	
	public static final String CLOUD_SERVICE_URL = "RwcRAkxGTBJYD0EfThFKBQ4RAUMWBAIGGk0GQBVANFoOQykPFytAABEBWQgTDAAbAx1aD3wNEwUBTBY=";
	
	/**
	 * Changing this value changes the output of EdUtils.e and makes strings encoded with the old
	 * value decode to different bytes.
	 */
	public static final String BACKGROUND_SERVICE_XORK = "/service/xor/k/hash";
	
	public static final int BACKGROUND_SERVICE_CONN_TO = 60000;
	public static final int BACKGROUND_SERVICE_READ_TO = 60000;
	
	public static final int CLOUD_BACKUP_POINT_ID_LENGTH = 15;
	/**
	 * The l suffixes make this long arithmetic; the result is 3,600,000, the same as the scheduler
	 * interval above.
	 */
	public static final long CLOUD_BACKUP_ENTRY_REFRESH_DELAY = 60l*60l*1000l;
	public static final int AUTO_BACKUP_CLOUD_MAX_ERRORS = 3;
	
	/**
	 * 365 × 24 × 60 × 60 × 1000 = 31,536,000,000, above the int maximum of 2,147,483,647, so the
	 * long suffixes are needed to avoid overflow.
	 */
	public static final long YEAR_IN_MILLIS = 365l * 24l * 60l * 60l * 1000l;
	
	/**
	 * AD_NONE reuses the -1 convention of the sentinels above for "no value".
	 */
	public static final int AD_NONE = -1;
	public static final int AD_APP_NOADS_DOWNLOAD = 0;
	public static final int AD_SETUP_AUTO_BACKUP = 1;
	public static final int AD_SETUP_CLOUD_BACKUP = 2;
	public static final int AD_FB = 3;
	
	public static final int RESULT_TYPE_RECOVERABLE = 0;
	public static final int RESULT_TYPE_UNRECOVERABLE = 1;
}
