/*
 * Keeps the app's settings in one SharedPreferences file named "fc_prefs_file", opened in mode 0
 * (private to the app) through a single process-wide instance. Each getter opens the file through
 * the static context, reads one key named after a Preference constant, and returns a fixed default
 * when that key is absent. Each setter writes one key through an Editor and calls commit(), which
 * writes to storage before it returns. getInstance must run with a Context before any accessor is
 * used, because every accessor dereferences the static context. getLangCode also records the
 * device language the first time it runs and checks the result against LanguageImageAdapter.
 */
package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvitro.android.fuelcosts.exception.UnsupportedLanguageException;
import com.renvitro.android.fuelcosts.tools.Constants;

import java.util.Locale;

/**
 * Every stored key is the name() of a Preference constant, so renaming a constant changes the key,
 * and values saved under the old name are no longer read.
 */
public class Preferences {
    /**
     * The single object that getInstance hands out; it stays null until the first call.
     */
    private static Preferences instance;
    /**
     * Static, so all accessors share it; it holds whichever Context was passed to the first
     * getInstance call.
     */
    private static Context context;
    /**
     * Lazily creates the singleton. Only the first call stores its context argument, and every
     * later call returns the same object and leaves the stored context unchanged.
     */
    public static Preferences getInstance(Context context) {
        if (Preferences.instance == null) {
            Preferences.context = context;
            Preferences.instance = new Preferences();
        }

        return Preferences.instance;
    }

    /**
     * Defaults to true, so a fresh install reports a first run until setFirstTimeFlag(false) has
     * been committed.
     */
    public boolean getFirstTimeFlag() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getBoolean(Preference.firstTimeFlag.name(), true);
    }

    public void setFirstTimeFlag(boolean flag) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Preference.firstTimeFlag.name(), flag);
        // commit() writes synchronously, so a read made right after this returns sees the new
        // value.
        editor.commit();
    }

    /**
     * Defaults to false, so the migration counts as not yet done until the flag is set to true.
     */
    public boolean getDataMigrationDoneFlag() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getBoolean(Preference.dataMigrationDoneFlag.name(), false);
    }

    public void setDataMigrationDoneFlag(boolean flag) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Preference.dataMigrationDoneFlag.name(), flag);
        editor.commit();
    }

    /**
     * Defaults to true when the key has never been written, the same as getFirstTimeFlag.
     */
    public boolean getFirstTimeOdoOffFlag() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getBoolean(Preference.firstTimeOdoOffFlag.name(), true);
    }

    public void setFirstTimeOdoOffFlag(boolean flag) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Preference.firstTimeOdoOffFlag.name(), flag);
        editor.commit();
    }

    /**
     * Returns 0 when no index has been stored.
     */
    public long getVehicleIndex() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getLong(Preference.vehicleIndex.name(), 0);
    }

    public void setVehicleIndex(long index) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Preference.vehicleIndex.name(), index);
        editor.commit();
    }

    /**
     * Stored under its own key, separate from vehicleIndex; the two values are never synchronised
     * here.
     */
    public void setSelectedVehicleIndex(long index) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Preference.selectedVehicleIndex.name(), index);
        editor.commit();
    }

    /**
     * Defaults to -1, not 0, so an unset selection can be told apart from a stored index of 0.
     */
    public long getSelectedVehicleIndex() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getLong(Preference.selectedVehicleIndex.name(), -1);
    }

    /**
     * Falls back to the code "EUR" when no currency has been chosen.
     */
    public String getCurrency() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.currency.name(), "EUR");
    }

    public void setCurrency(String currency) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.currency.name(), currency);
        editor.commit();
    }

    /**
     * Returns null when no format is stored, including after setDateFormat(null) has cleared it.
     */
    public String getDateFormat() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.dateFormat.name(), null);
    }

    /**
     * A null argument removes the key instead of storing a value, which brings getDateFormat back
     * to its null default.
     */
    public void setDateFormat(String dateFormat) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (dateFormat != null) {
            editor.putString(Preference.dateFormat.name(), dateFormat);
        } else {
            editor.remove(Preference.dateFormat.name());
        }
        editor.commit();
    }

    /**
     * Resolves the language in order: the stored explicit choice, then the stored device language,
     * then Constants.DEFAULT_LANG_CODE. For example, with no stored choice and a device language
     * of "de", the result is "de" if LanguageImageAdapter supports it; otherwise an exception is
     * thrown.
     */
    public String getLangCode() throws UnsupportedLanguageException {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        String langCode = prefs.getString(Preference.langCode.name(), null);
        String devLangCode = prefs.getString(Preference.deviceLangCode.name(), null);
        // Only the first call that finds no stored device language saves
        // Locale.getDefault().getLanguage(). Every later call uses that saved value, even if the
        // device locale changes afterwards.
        if (devLangCode == null) {
            devLangCode = Locale.getDefault().getLanguage();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Preference.deviceLangCode.name(), devLangCode);
            editor.commit();
        }
        // An explicit choice stored by setLangCode takes precedence over the device language.
        if (langCode == null) {
            langCode = devLangCode;
        }
        // This constant is used only when both the stored choice and the device language are null.
        if (langCode == null) {
            langCode = Constants.DEFAULT_LANG_CODE;
        }
        // The exception carries devLangCode, not the langCode that failed the check. With a stored
        // choice "xx" and device "en", it carries "en".
        if (!LanguageImageAdapter.isSupported(langCode)) {
            throw new UnsupportedLanguageException(devLangCode);
        }

        return langCode;
    }

    /**
     * Stores the user's explicit choice, which getLangCode then prefers over the device language.
     */
    public void setLangCode(String langCode) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.langCode.name(), langCode);
        editor.commit();
    }

    /**
     * Returns tab 0 when no last tab has been stored.
     */
    public int getLastEventsTab() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.lastEventsTab.name(), 0);
    }

    public void setLastEventsTab(int lastEventsTab) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.lastEventsTab.name(), lastEventsTab);
        editor.commit();
    }

    /**
     * Returns chart 0 when no last chart has been stored.
     */
    public int getLastChart() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.lastChart.name(), 0);
    }

    public void setLastChart(int chart) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.lastChart.name(), chart);
        editor.commit();
    }

    /**
     * Returns "?" when no version has been recorded, so a comparison against the running version
     * string does not hit null.
     */
    public String getAppVersion() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.appVersion.name(), "?");
    }

    public void setAppVersion(String version) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.appVersion.name(), version);
        editor.commit();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean getUnitPriceFlag() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getBoolean(Preference.unitPriceFlag.name(), false);
    }

    public void setUnitPriceFlag(boolean flag) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Preference.unitPriceFlag.name(), flag);
        editor.commit();
    }

    /**
     * Returns 0L when the range start has never been stored.
     */
    public long getStatRangeFrom() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getLong(Preference.statRangeFrom.name(), 0L);
    }

    public void setStatRangeFrom(long rangeFrom) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Preference.statRangeFrom.name(), rangeFrom);
        editor.commit();
    }

    /**
     * Returns 0L when unset, so both range bounds read 0 until they are first written.
     */
    public long getStatRangeTo() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getLong(Preference.statRangeTo.name(), 0L);
    }

    public void setStatRangeTo(long rangeTo) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Preference.statRangeTo.name(), rangeTo);
        editor.commit();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getNotifEventCount() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.notifEventCount.name(), 0);
    }

    public void setNotifEventCount(int notifEventCount) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.notifEventCount.name(), notifEventCount);
        editor.commit();
    }

    /**
     * Defaults to 2 digits after the decimal point; with 2, an amount prints as 12.50.
     */
    public int getCurrencyDecimals() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.currencyDecimals.name(), 2);
    }

    public void setCurrencyDecimals(int currencyDecimals) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.currencyDecimals.name(), currencyDecimals);
        editor.commit();
    }

    /**
     * The stored int is returned as saved, and 0 when the key is absent.
     */
    public int getAutoBackup() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.autoBackup.name(), 0);
    }

    public void setAutoBackup(int autoBackup) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.autoBackup.name(), autoBackup);
        editor.commit();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean getAutoBackupNotifFlag() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getBoolean(Preference.autoBackupNotifFlag.name(), false);
    }

    public void setAutoBackupNotifFlag(boolean flag) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Preference.autoBackupNotifFlag.name(), flag);
        editor.commit();
    }

    /**
     * The method name follows the spelling of the constant autoBackupLastCeated. That spelling is
     * also the stored key, so it cannot change without losing saved values.
     */
    public long getAutoBackupLastCeated() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getLong(Preference.autoBackupLastCeated.name(), 0L);
    }

    public void setAutoBackupLastCeated(long autoBackupLastCreated) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Preference.autoBackupLastCeated.name(), autoBackupLastCreated);
        editor.commit();
    }

    /**
     * Returns 0L when the key has never been written.
     */
    public long getAutoBackupLastCalled() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getLong(Preference.autoBackupLastCalled.name(), 0L);
    }

    public void setAutoBackupLastCalled(long lastCalled) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Preference.autoBackupLastCalled.name(), lastCalled);
        editor.commit();
    }

    /**
     * Defaults to 50 when no value has been stored.
     */
    public int getAutoBackupHistoryDays() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.autoBackupHistoryDays.name(), 50);
    }

    public void setAutoBackupHistoryDays(int historyDays) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.autoBackupHistoryDays.name(), historyDays);
        editor.commit();
    }

    /**
     * Returns null when no address has been stored.
     */
    public String getAutoBackupEmail() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.autoBackupEmail.name(), null);
    }

    public void setAutoBackupEmail(String email) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.autoBackupEmail.name(), email);
        editor.commit();
    }

    /**
     * Defaults to false, like the other auto-backup flags.
     */
    public boolean getAutoBackupEmailFlag() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getBoolean(Preference.autoBackupEmailFlag.name(), false);
    }

    public void setAutoBackupEmailFlag(boolean emailFlag) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Preference.autoBackupEmailFlag.name(), emailFlag);
        editor.commit();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean getAutoBackupCloudFlag() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getBoolean(Preference.autoBackupCloudFlag.name(), false);
    }

    public void setAutoBackupCloudFlag(boolean cloudFlag) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Preference.autoBackupCloudFlag.name(), cloudFlag);
        editor.commit();
    }

    /**
     * Returns null when no directory has been stored; this key is separate from
     * autoBackupDirectory.
     */
    public String getBackupDirectory() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.backupDirectory.name(), null);
    }

    public void setBackupDirectory(String backupDirectory) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.backupDirectory.name(), backupDirectory);
        editor.commit();
    }
    /**
     * Returns null when no directory has been stored.
     */
    public String getAutoBackupDirectory() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.autoBackupDirectory.name(), null);
    }

    public void setAutoBackupDirectory(String autoBackupDirectory) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.autoBackupDirectory.name(), autoBackupDirectory);
        editor.commit();
    }
    /**
     * Returns null when no file has been stored.
     */
    public String getAutoBackupFile() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.autoBackupFile.name(), null);
    }

    public void setAutoBackupFile(String autoBackupFile) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.autoBackupFile.name(), autoBackupFile);
        editor.commit();
    }
    /**
     * Returns null when no result has been recorded.
     */
    public String getAutoBackupLastResult() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.autoBackupLastResult.name(), null);
    }

    public void setAutoBackupLastResult(String autoBackupLastResult) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.autoBackupLastResult.name(), autoBackupLastResult);
        editor.commit();
    }

    /**
     * The getter's word order differs from its key. It reads autoBackupEmailLastResult, the same
     * key that setAutoBackupEmailLastResult writes.
     */
    public String getAutoBackupLastEmailResult() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.autoBackupEmailLastResult.name(), null);
    }

    /**
     * Writes the key that getAutoBackupLastEmailResult reads.
     */
    public void setAutoBackupEmailLastResult(String autoBackupLastResult) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.autoBackupEmailLastResult.name(), autoBackupLastResult);
        editor.commit();
    }

    /**
     * Reads autoBackupCloudLastResult, the key that setAutoBackupCloudLastResult writes, and
     * returns null when it is absent.
     */
    public String getAutoBackupLastCloudResult() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.autoBackupCloudLastResult.name(), null);
    }

    public void setAutoBackupCloudLastResult(String autoBackupLastResult) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.autoBackupCloudLastResult.name(), autoBackupLastResult);
        editor.commit();
    }

    /**
     * Returns 0 when no email error count has been stored.
     */
    public int getAutoBackupEmailErrorCount() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.autoBackupEmailErrorCount.name(), 0);
    }

    /**
     * Only stores the given number; any increment or reset is computed by the caller.
     */
    public void setAutoBackupEmailErrorCount(int emailErrorCount) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.autoBackupEmailErrorCount.name(), emailErrorCount);
        editor.commit();
    }

    /**
     * Returns 0 when no cloud error count has been stored.
     */
    public int getAutoBackupCloudErrorCount() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.autoBackupCloudErrorCount.name(), 0);
    }

    /**
     * Only stores the given number, in the same way as the email error counter.
     */
    public void setAutoBackupCloudErrorCount(int cloudErrorCount) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.autoBackupCloudErrorCount.name(), cloudErrorCount);
        editor.commit();
    }

    /**
     * Returns 0 when no ad id has been stored.
     */
    public int getNextAdId() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getInt(Preference.nextAdId.name(), 0);
    }

    public void setNextAdId(int adId) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Preference.nextAdId.name(), adId);
        editor.commit();
    }
    /**
     * Returns null when no id has been stored.
     */
    public String getCloudBackupPointId() {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        return prefs.getString(Preference.cloudBackupPointId.name(), null);
    }

    public void setCloudBackupPointId(String cloudBackupPointId) {
        SharedPreferences prefs = Preferences.context.getSharedPreferences("fc_prefs_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preference.cloudBackupPointId.name(), cloudBackupPointId);
        editor.commit();
    }

    /**
     * Only name() is used as a key, so reordering constants does not affect stored data, while
     * renaming one does. Keys of different types share this one namespace, so each constant must
     * be read with the same type it was written with.
     */
    enum Preference {
        vehicleIndex,
        selectedVehicleIndex,
        currency,
        langCode,
        deviceLangCode,
        firstTimeFlag,
        firstTimeOdoOffFlag,
        lastEventsTab,
        lastChart,
        appVersion,
        unitPriceFlag,
        statRangeFrom,
        statRangeTo,
        notifEventCount,
        currencyDecimals,
        autoBackup,
        autoBackupNotifFlag,
        autoBackupLastCeated,
        autoBackupLastCalled,
        autoBackupHistoryDays,
        autoBackupEmailFlag,
        autoBackupEmail,
        backupDirectory,
        autoBackupDirectory,
        autoBackupFile,
        autoBackupLastResult,
        autoBackupEmailLastResult,
        autoBackupCloudLastResult,
        autoBackupEmailErrorCount,
        autoBackupCloudErrorCount,
        nextAdId,
        cloudBackupPointId,
        autoBackupCloudFlag,
        dateFormat,
        dataMigrationDoneFlag,
    };
}
