/*
 * Robolectric tests that drive the settings, info, release-notes, promo toolbox and quit flows
 * through real activities, then check stored preferences, started intents and dialog texts. Each
 * test builds its screens with helpers inherited from AppTestSupport, such as start, prefs, idle
 * and nextStarted. The dialog helpers read whichever dialog opened last, so each dialog check has
 * to follow the action that opened that dialog. Some tests change the JVM default locale, and
 * restoreLocale puts it back after every test.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest extends AppTestSupport {
    /**
     * Captured when the instance is built, before any test body runs. JUnit builds a fresh
     * instance per test, so this holds the locale as it was before that test.
     */
    private final Locale jvmLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the German or unknown locale set by the language tests would leak into
        // later tests.
        Locale.setDefault(jvmLocale);
    }

    /**
     * Running paused AsyncTasks inline makes their work happen on the calling thread. Clearing the
     * first-time flag starts the main screen as it would on a later run.
     */
    private static MainActivity startMain() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs().setFirstTimeFlag(false);
        return start(MainActivity.class, new Intent());
    }

    /**
     * Idling after the click lets any work the click posted run before the test asserts.
     */
    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Fails with a NullPointerException if no dialog has been shown.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void settingsAreStoredAndUsedForFiguresAndDates() {
        prefs().setFirstTimeFlag(false);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // With the first-time flag cleared, the settings screen hides its continue button.
        assertEquals(View.GONE, settings.findViewById(R.id.buttonContinue).getVisibility());

        ((Spinner) settings.findViewById(R.id.spinnerCurrency)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.spinnerDateFormat)).setSelection(4);
        ((Spinner) settings.findViewById(R.id.decimalSpinner)).setSelection(0);
        // Spinner selection listeners are posted, so the looper is idled before the preferences
        // are read.
        idle();

        // Currency index 1 stores USD, date-format index 4 stores yyyy-MM-dd, and decimals index 0
        // stores 0.
        assertEquals("USD", prefs().getCurrency());
        assertEquals("yyyy-MM-dd", prefs().getDateFormat());
        assertEquals(0, prefs().getCurrencyDecimals());
        // GregorianCalendar months count from zero, so month 2 is March and gives the 03 in the
        // expected text.
        long date = new GregorianCalendar(2026, 2, 5).getTimeInMillis();
        assertEquals("2026-03-05", Utils.getDateAsString(settings, date));
        assertEquals("( " + Utils.getDateAsString(settings, System.currentTimeMillis()) + " )",
                ((TextView) settings.findViewById(R.id.textDateFormaSample)).getText().toString());
        // With zero decimals the fraction is dropped, so 3.456 prints as "3".
        assertEquals("3", Utils.formatCurrencyDecimalsString(3.456, settings));

        // the first entry is the system default, stored as none
        ((Spinner) settings.findViewById(R.id.spinnerDateFormat)).setSelection(0);
        idle();
        // The system-default entry clears the stored format and leaves null.
        assertNull(prefs().getDateFormat());
    }

    @Test
    public void pickingALanguageAsksThenStoresAndAppliesIt() throws Exception {
        prefs().setFirstTimeFlag(false);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        GridView grid = (GridView) settings.findViewById(R.id.gridView);
        // The fifth grid cell carries the language code as its tag.
        View german = grid.getChildAt(4);
        assertEquals("de", german.getTag());

        grid.performItemClick(german, 4, 0);
        // Declining closes the dialog and keeps the previous language.
        clickDialogButton(R.id.negativeButton);
        assertEquals("en", prefs().getLangCode());

        grid.performItemClick(german, 4, 0);
        clickDialogButton(R.id.positiveButton);
        assertEquals("de", prefs().getLangCode());
        // Confirming stores the code and also switches the JVM default locale.
        assertEquals("de", Locale.getDefault().getLanguage());
        // no translation: the texts fall back to English
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yes),
                settings.getString(R.string.yes));
    }

    @Test
    public void unsupportedDeviceLanguageOffersAMailOnTheFirstRun() {
        // An unsupported default language, with the first-time flag left set, makes the settings
        // screen show the alert as it opens.
        Locale.setDefault(new Locale("xx"));
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        assertEquals(settings.getString(R.string.alert_unsupported_lang_text), dialogMessage());

        clickDialogButton(R.id.positiveButton);
        Intent chooser = nextStarted(settings);
        // The started intent is a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("xx"));
    }

    @Test
    public void infoShowsTheVersionAndOpensReleaseNotesAndLinks() {
        MainActivity main = startMain();
        tapIcon(main, R.id.imageInfo);
        // The info screen is started with the very intent that the icon tap produced.
        InfoActivity info = start(InfoActivity.class, nextStarted(main));
        assertEquals("Version 4.4.0",
                ((TextView) info.findViewById(R.id.infoVersionText)).getText().toString());

        info.onReleaseNotesClick(null);
        ReleaseNotesActivity notes = start(ReleaseNotesActivity.class, nextStarted(info));
        LinearLayout list = (LinearLayout) notes.findViewById(R.id.notesLayout);
        // The notes list shows 45 rows, with the current version at the top.
        assertEquals(45, list.getChildCount());
        assertEquals("Version 4.4.0",
                ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        // Each handler accepts a null view, because none of them reads its argument.
        info.onContactClick(null);
        Intent mail = nextStarted(info).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.CONTACT_EMAIL_ADDRESS, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        info.onDonateClick(null);
        assertEquals(Constants.PAYPAL_DONATE_PAGE, nextStarted(info).getDataString());
        info.onSocialClick(null);
        assertEquals(Constants.APP_FB_URL, nextStarted(info).getDataString());
    }

    @Test
    public void promoToolboxShowsEntriesInOrderUntilNoneIsLeft() {
        MainActivity main = startMain();
        View toolbox = main.findViewById(R.id.toolboxLayout);
        TextView adText = (TextView) main.findViewById(R.id.adText);
        assertEquals(View.VISIBLE, toolbox.getVisibility());
        assertEquals(main.getString(R.string.ad_app_noads_download), adText.getText().toString());

        // Following the first promo opens the store page, hides the toolbox and moves the next ad
        // id to 1.
        adText.performClick();
        assertEquals(BuildConfig.NOADS_VERSION_MARKET_URL, nextStarted(main).getDataString());
        assertEquals(View.GONE, toolbox.getVisibility());
        assertEquals(1, prefs().getNextAdId());

        // Closing skips to the next entry without opening anything. Entry 2 leads to cloud backup,
        // and entry 3 uses the ad_fb text.
        main.onAdCloseClick(null);
        assertEquals(2, prefs().getNextAdId());
        assertEquals(CloudBackupActivity.class.getName(),
                AdManager.getAdClickIntent(AdManager.getAdIdToDisplay(prefs()), main).getComponent().getClassName());
        assertEquals(R.string.ad_fb, AdManager.getAdTextResId(3));

        // Id 4 is past the last entry, so no ad remains and a fresh main screen hides the toolbox.
        prefs().setNextAdId(4);
        assertEquals(Constants.AD_NONE, AdManager.getAdIdToDisplay(prefs()));
        MainActivity later = startMain();
        assertEquals(View.GONE, later.findViewById(R.id.toolboxLayout).getVisibility());
    }

    @Test
    public void quitAsksAndLeavesNoScreenOfTheAppFromAFirstRun() throws Exception {
        // The first-time flag is left set, so the splash leads to settings with the continue
        // button, as on a first run.
        SettingsActivity settings = start(SettingsActivity.class, launchSplash());
        settings.findViewById(R.id.buttonContinue).performClick();
        MainActivity main = start(MainActivity.class, nextStarted(settings));
        main.onQuitClick(null);
        clickDialogButton(R.id.negativeButton);
        // Declining the quit dialog leaves the activity running.
        assertFalse(main.isFinishing());
        main.onQuitClick(null);
        clickDialogButton(R.id.positiveButton);
        assertTrue(main.isFinishing());
        // Confirming finishes main and also the settings and splash screens opened before it.
        assertTrue(settings.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void migratedDataIsListedAndMissingStorageEndsMain() throws Exception {
        File old = new File(Constants.APPLICATION_OBSOLETE_DIR);
        // A file in the obsolete folder makes the splash migrate data on launch.
        old.mkdirs();
        try (FileWriter w = new FileWriter(new File(old, "vehicles.csv"))) {
            w.write("");
        }
        prefs().setFirstTimeFlag(false);
        Intent next = launchSplash();
        // the former folder outlives this test: later starts would migrate it again
        new File(old, "vehicles.csv").delete();
        old.delete();
        // The splash reports the migration through the dataMigrated extra, and the file now exists
        // in the data directory.
        assertTrue(next.getBooleanExtra("dataMigrated", false));
        File dataDir = FileUtils.getApplicationDataDir(RuntimeEnvironment.getApplication());
        assertTrue(new File(dataDir, "vehicles.csv").exists());
        start(MainActivity.class, next);
        // Main opens a dialog that names the new data directory.
        assertTrue(dialogMessage().contains(dataDir.getAbsolutePath()));

        // With external storage unmounted, main shows the storage alert, and its neutral button
        // finishes the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = startMain();
        assertEquals(main.getString(R.string.alert_ext_storage_na_text), dialogMessage());
        clickDialogButton(R.id.neutralButton);
        assertTrue(main.isFinishing());
    }
}
