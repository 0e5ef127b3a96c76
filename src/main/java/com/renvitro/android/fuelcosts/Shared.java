package com.renvitro.android.fuelcosts;

import android.app.Activity;
import android.content.Context;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.FileStorage;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.service.CloudBackupEntry;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Shared data accessible globally in the application.
 * 
 */
public class Shared {

    /** Number formatter to format currency digits. */
    private static NumberFormat currencyDigitsFormatter;

    /** Round base corresponding to currency decimals selected by the user (e.g. 100 for 2 decimal
     * places). */
    private static Double roundBase;

    /** Device locale. */
    private static Locale deviceLocale;

    /** List of cloud backup entries. */
    private static List<CloudBackupEntry> cloudBackupEntryList = new LinkedList<CloudBackupEntry>();
    
    /** Last refresh of the list of cloud backup entries. */
    private static long cloudBackupEntryListLastRefresh = 0;

    /**
     * Initialize the application with essential data.
     * @param activity Running activity.
     * @param ignoreActiveEdit Ignore not finished edit.
     */
    public synchronized static void initData(Activity activity, boolean ignoreActiveEdit) {
        
        // build config file paths
        new FileStorage(activity.getApplicationContext()).initDirectories(activity);

        // initialize vehicles data
        if (VehicleList.init(activity, ignoreActiveEdit)) {
            // initialize expenses data
            EventList.init(
                activity.getApplicationContext(),
                VehicleList.getSelectedVehicleIndex(),
                ignoreActiveEdit);

            // initialize scheduled expenses data
            ScheduledEventList.init(activity.getApplicationContext(), ignoreActiveEdit);
        }
        
        // The locale is captured only on the first call. Later calls keep that value and skip
        // Utils.init.
        if (deviceLocale == null) {
            // initialize device locale
            deviceLocale = activity.getResources().getConfiguration().locale;
            
            Utils.init(activity, deviceLocale);
        }
    }
    
    /**
     * Reset currency formatter.
     */
    public static void resetCurrencyFormatter() {
        // Forces getCurrencyFormatter to rebuild with the current decimal setting.
        currencyDigitsFormatter = null;
    }

    /**
     * Reset currency round base.
     */
    public static void resetCurrencyRoundBase() {
        // Forces getCurrencyRoundBase to recompute from the current decimal setting.
        roundBase = null;
    }

    /**
     * Return number formatter to use when formatting currency digits. Use this formatter only for
     * currency digits display, not in edit text fields, because it displays limited number of
     * fraction digits (determined by application settings).
     * 
     * @param context Instance of caller context.
     * @return Number formatter to format currency digits.
     */
    public static NumberFormat getCurrencyFormatter(Context context) {
        // Built lazily and cached until reset. It uses deviceLocale, so initData must have run
        // first.
        if (currencyDigitsFormatter == null) {
            int currencyDecimals = Preferences.getInstance(context.getApplicationContext()).getCurrencyDecimals();

            // prepare number formatter
            currencyDigitsFormatter = NumberFormat.getInstance(deviceLocale);
            currencyDigitsFormatter.setMinimumFractionDigits(currencyDecimals);
            // Minimum and maximum are equal, so every value shows exactly that many digits. For
            // example, with 2 decimals, 3.5 is shown as 3.50.
            currencyDigitsFormatter.setMaximumFractionDigits(currencyDecimals);
        }
        return currencyDigitsFormatter;
    }

    /**
     * Return round base corresponding to currency decimals selected by the user.
     * 
     * @param context Instance of caller context.
     * @return Round base corresponding to currency decimals (e.g. 100 for 2 decimal places).
     */
    public static double getCurrencyRoundBase(Context context) {
        if (roundBase == null) {
            int currencyDecimals = Preferences.getInstance(context.getApplicationContext()).getCurrencyDecimals();
            // 10 to the power of the decimal count: 2 gives 100 and 0 gives 1.
            roundBase = Math.pow(10, currencyDecimals);
        }
        return roundBase;
    }

    /**
     * Return cloud backup list.
     * @return cloud backup list
     */
    public static List<CloudBackupEntry> getCloudBackupEntryList() {
        // Returns the shared list itself, so changes made by callers affect every other caller.
        return cloudBackupEntryList;
    }
    
    /**
    * Get single cloud backup entry.
    * @param id backup id
    * @return single backup entry
    */
    public static CloudBackupEntry getCloudBackupEntry(int id) {
        // The list can be null after setCloudBackupEntryList(null).
        if (cloudBackupEntryList == null) {
            return null;
        }
        // Linear search that returns the first entry with the id, or null.
        for (CloudBackupEntry item : cloudBackupEntryList) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Set cloud backup list.
     * @param list cloud backup list to set
     */
    public static void setCloudBackupEntryList(List<CloudBackupEntry> list) {
        // Keeps the given reference and does not copy it.
        cloudBackupEntryList = list;
    }

    /**
     * Return last time when the cloud backup entry list was refreshed.
     * @return time in millis
     */
    public static long getCloudBackupEntryListLastRefresh() {
        // 0 means the list has not been refreshed yet.
        return cloudBackupEntryListLastRefresh;
    }

    /**
     * Set time when the cloud backup entry list was refreshed.
     * @param cloudBackupEntryListLastRefresh time in millis
     */
    public static void setCloudBackupEntryListLastRefresh(long cloudBackupEntryListLastRefresh) {
        Shared.cloudBackupEntryListLastRefresh = cloudBackupEntryListLastRefresh;
    }
}
