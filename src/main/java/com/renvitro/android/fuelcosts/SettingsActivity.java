package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.exception.UnsupportedLanguageException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Date;
import java.util.Locale;

/**
 * Settings activity for application settings.
 * 
 */
public class SettingsActivity extends BaseActivity {

    /** Selected currency. */
    private String currency;
    /** Selected date format. */
    private String dateFormat;
    /** Selected language. */
    private String langCode;
    /** First time flag. */
    private boolean firstTimeFlag  = true;

    /**
     * Reads the stored settings, preselects the matching spinner entries and attaches the
     * listeners. Each listener compares against the field it updates, so the callback a spinner
     * can fire for its preselected item neither stores anything nor shows a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
            R.layout.activity_settings,
            R.string.title_activity_settings,
            null,
            false,
            null);

        Preferences pref = Preferences.getInstance(getApplicationContext());

        // read actual settings
        currency = pref.getCurrency();
        dateFormat = pref.getDateFormat();
        // Stays null unless the stored language code was rejected. It then holds the exception
        // message, which is used for the first-run alert below.
        String unsupportedLanguage = null;
        try {
            langCode = pref.getLangCode();
        } catch (UnsupportedLanguageException e) {
            // The grid marks English while the rejected code is kept in the preference.
            langCode = Constants.DEFAULT_LANG_CODE; // default
            unsupportedLanguage = e.getMessage();
        }
        firstTimeFlag = pref.getFirstTimeFlag();

        // fill currency spinner
        final Spinner spinner = (Spinner) findViewById(R.id.spinnerCurrency);
        // Falls back to the first entry when no label starts with the stored currency code.
        int spinnerCurrencyIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            String curr = spinner.getItemAtPosition(i).toString();
            if (curr.startsWith(currency)) {
                spinnerCurrencyIndex = i;
                break;
            }
        }
        // The labels begin with the three-letter currency code. That prefix is what is stored, and
        // it is what the listener cuts off with substring(0, 3).
        spinner.setSelection(spinnerCurrencyIndex, true);

        // currency spinner on selected event
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
                // called when an item is selected
                String selCurrency = a.getItemAtPosition(position).toString().substring(0, 3);
                // Labels must be at least three characters long. Only the code, not the full
                // label, is stored and kept in the field.
                if (!selCurrency.equals(currency)) {
                    // show toast
                    Utils.getCustomToast(
                        SettingsActivity.this,
                        R.drawable.accept,
                        getResources().getString(R.string.settings_selected_currency)
                            + " "
                            + selCurrency).show();

                    // store selected currency
                    Preferences.getInstance(getApplicationContext()).setCurrency(selCurrency);
                    currency = selCurrency;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // called when the selection disappears
            }
        });

        // fill date format spinner
        final Spinner spinnerDateFormat = (Spinner) findViewById(R.id.spinnerDateFormat);
        // A null format means the system default, and the spinner keeps its initial position.
        if (dateFormat != null) {
            // select previously selected value
            int spinnerDateFormatIndex = 0;
            for (int i = 0; i < spinnerDateFormat.getCount(); i++) {
                String dt = spinnerDateFormat.getItemAtPosition(i).toString();
                if (dt.startsWith(dateFormat)) {
                    spinnerDateFormatIndex = i;
                    break;
                }
            }
            spinnerDateFormat.setSelection(spinnerDateFormatIndex, true);
        }

        // date format spinner on selected event
        spinnerDateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {

                // called when an item is selected
                String selDateFormat = a.getItemAtPosition(position).toString();

                // store
                if (!selDateFormat.equals(dateFormat)) {
                    // Skips the toast only when nothing was stored and the default entry arrives,
                    // which is the spinner's own initial callback. A deliberate change still shows
                    // it.
                    if ((dateFormat != null) || (position != 0)) {
                        // show toast if not null date format selected at the first time
                        Utils.getCustomToast(
                            SettingsActivity.this,
                            R.drawable.accept,
                            getResources().getString(R.string.settings_selected_date_format)
                                + " "
                                + selDateFormat).show();
                    }
                    Preferences pref = Preferences.getInstance(getApplicationContext());
                    // null for default system date format
                    if (position == 0) {
                        // Position 0 is the system-default entry and is stored as null rather than
                        // as its label.
                        pref.setDateFormat(null);
                    } else {
                        pref.setDateFormat(selDateFormat);
                    }
                    // The field keeps the label even for the default entry, so later comparisons
                    // are label against label.
                    dateFormat = selDateFormat;

                    // sample date
                    TextView dateSample = (TextView) findViewById(R.id.textDateFormaSample);
                    // Rebuilt after the preference has been written, so the sample follows the new
                    // choice.
                    dateSample.setText("( " + Utils.getDateAsString(getApplicationContext(), (new Date()).getTime()) + " )");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // called when the selection disappears
            }
        });

        // prepare currency decimal spinner
        final Spinner decimalSpinner = (Spinner) findViewById(R.id.decimalSpinner);
        // Spinner position n stands for n decimal places. The stored count is used directly as the
        // index, and the listener stores the position back as the count.
        decimalSpinner.setSelection(pref.getCurrencyDecimals(), true); // by stored value

        decimalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // called when an item is selected
                Preferences pref = Preferences.getInstance(getApplicationContext());
                pref.setCurrencyDecimals(decimalSpinner.getSelectedItemPosition());

                // reset formatter to enable effect immediately
                Shared.resetCurrencyFormatter();
                // Both cached values depend on the decimal count. Clearing them makes the next
                // getter rebuild with the new value.
                Shared.resetCurrencyRoundBase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // called when the selection disappears
            }
        });

        // The continue button and the unsupported-language alert belong to the first run only.
        if (!firstTimeFlag) {
            // hide the continue button
            Button continueButton = (Button) findViewById(R.id.buttonContinue);
            continueButton.setVisibility(View.GONE);
        } else {
            if (unsupportedLanguage != null) {
                // unsupported language alert
                unsupportedLangAlert(unsupportedLanguage);
            }
        }

        // set images grid
        GridView gridview = (GridView) findViewById(R.id.gridView);
        // The adapter receives the current code so that it can mark that language.
        gridview.setAdapter(new LanguageImageAdapter(this, langCode));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked item's tag must hold its language code (see onLangSelectedClick).
                onLangSelectedClick(v);
            }
        });

        // custom background
        Utils.setCustomItemBackgroud(this, findViewById(R.id.gridView));
        Utils.setCustomItemBackgroud(this, findViewById(R.id.decimalLayout));
        Utils.setCustomItemBackgroud(this, findViewById(R.id.dateFormatLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // sample date
        TextView dateSample = (TextView) findViewById(R.id.textDateFormaSample);
        dateSample.setText("( " + Utils.getDateAsString(getApplicationContext(), (new Date()).getTime()) + " )");
    }

    /**
     * Called on "Continue" button click.
     * 
     * @param v
     */
    public void onContinueClick(View v) {
        Preferences pref = Preferences.getInstance(getApplicationContext());

        // Auto backup defaults are written only on the first run. Later visits keep whatever the
        // user has changed since.
        if (firstTimeFlag) {
            // set default values for automatic backup
            pref.setAutoBackupNotifFlag(true);
            // Daily automatic backup is switched on. Backups are kept for 20 days.
            pref.setAutoBackup(Constants.AUTO_BACKUP_DAILY); // switch on
            pref.setAutoBackupHistoryDays(20); // keep backups for 20 days
        }
        // clear first time flag so that the initial settings are not shown again
        pref.setFirstTimeFlag(false);

        // start main activity; the initial settings are not kept behind it
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // During the first run, leaving asks for confirmation. Confirming finishes without
        // clearing the first-time flag, so the initial settings appear again on the next start.
        if (firstTimeFlag) {
            // ask before leaving the initial settings
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setMessage(R.string.alert_quit_confirm);
            dialog.setCancelable(true);

            // setup a dialog window
            dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                }
            });
            dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // now show the alert dialog
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called on a language selection.
     * 
     * @param v GridView item.
     */
    public void onLangSelectedClick(View v) {

        // language code is stored in the item tag
        final String selectedLangCodeNew = v.getTag().toString();

        // language changed
        if (!selectedLangCodeNew.equals(langCode)) {
            // show a message dialog
            final CustomDialog dialog = new CustomDialog(this);
            // outside the first run use the longer message
            dialog.setMessage(firstTimeFlag ? R.string.alert_language_change
                : R.string.alert_language_change_long);
            // Nothing changes unless the positive button is pressed. Clicking the language already
            // active opens no dialog.
            dialog.setCancelable(true);

            // setup a dialog window
            dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();

                    // change the language
                    langCode = selectedLangCodeNew;
                    // Must be stored before setLocale, because setLocale reads the code back from
                    // the preferences.
                    Preferences.getInstance(getApplicationContext()).setLangCode(langCode);

                    // mark the selected language in the grid
                    selectLanguage();

                    // refresh locale
                    setLocale(SettingsActivity.this);

                    // show toast
                    Utils.getCustomToast(
                        SettingsActivity.this,
                        R.drawable.accept,
                        getResources().getString(R.string.settings_selected_language)
                            + " "
                            + langCode).show();
                }
            });
            dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();

                }
            });

            // now show the alert dialog
            dialog.show();
        }
    }

    /**
     * Mark the current language as selected in the languages grid.
     */
    private void selectLanguage() {
        GridView gridview = (GridView) findViewById(R.id.gridView);
        ((LanguageImageAdapter) gridview.getAdapter()).setSelectedLanguage(langCode);
        // Forces the grid items to redraw so the marking moves to the new language.
        gridview.invalidateViews();
    }

    /**
     * Refresh current locale - call after a language changes.
     * 
     * @param context Instance of context.
     */
    public static void setLocale(Context context) {
        // Static so that any context can apply the stored language. An unsupported code falls back
        // to English, as in onCreate.
        Preferences pref = Preferences.getInstance(context.getApplicationContext());
        String lang;
        try {
            lang = pref.getLangCode();
        } catch (UnsupportedLanguageException e) {
            lang = Constants.DEFAULT_LANG_CODE; // default
        }
        Locale locale = new Locale(lang);
        // Sets the JVM default locale for the whole process, not just this context.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(
            config,
            context.getResources().getDisplayMetrics());
    }

    /**
     * Open mail application with predefined subject.
     * 
     * @param unsupportedLangCode Language code not supported.
     */
    public void unsupportedLangAlert(final String unsupportedLangCode) {
        // The mail composer opens only when the user confirms. The subject carries the unsupported
        // code.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(R.string.alert_unsupported_lang_text);
        dialog.setTitle(R.string.alert_unsupported_lang_title);
        dialog.setIcon(R.drawable.question_big);
        dialog.setCancelable(true);

        dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // open mail app with specific subject
                Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                mailIntent.setType("plain/text");

                String[] to = { "support@app-developer.example" };
                mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Localization offer (language code: " + unsupportedLangCode + ")");

                // open chooser
                startActivity(Intent.createChooser(
                    mailIntent,
                    getResources().getString(R.string.chooser_send_email)));
            }
        });
        dialog.show();
    }

}
