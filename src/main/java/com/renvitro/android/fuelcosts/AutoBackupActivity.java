/*
 * Lets the user view and edit the auto-backup settings held in Preferences: frequency, history
 * length, notification, email, cloud upload and the two backup directories. onCreate fills every
 * widget from Preferences and wires the listeners. Save runs validateSettings, writes the widget
 * values back only when no error is found, and returns to DataActivity; Cancel returns without
 * writing. Both directory pickers share changeDirListener, which saves the chosen directory
 * immediately, independent of Save or Cancel. onResume refreshes the three last-result lines each
 * time the screen comes to the front.
 */
package com.renvitro.android.fuelcosts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.file.FileOperation;
import com.renvitro.android.fuelcosts.file.FileSelectorDialog;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.file.OnHandleFileListener;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity to manage auto backups
 */
public class AutoBackupActivity extends BaseActivity {
    private SeekBar freqSeek;
    private SeekBar historySeek;
    private CheckBox notifyChk;
    private CheckBox emailChk;
    private CheckBox cloudChk;
    private EditText emailAddressText;
    private TextView textDirBackup;
    private TextView textDirAutoBackup;
    
    private Button cancelButton;
    private Button saveButton;
    
    private TextView seekHistoryText;
    
    /**
     * Shared by both directory pickers, so setTargetView must run before each dialog is shown;
     * handleDir compares the target by identity with textDirBackup to pick the preference, and any
     * other target, null included, is saved as the auto-backup directory.
     */
    OnHandleFileListener changeDirListener = new OnHandleFileListener(this) {
        @Override
        public void handleFile(String dir, String fileName) { }
        
        @Override
        public void handleDir(final String dir) {
            Preferences prefs = Preferences.getInstance(getApplicationContext());
            // A null target skips the label update, but the directory is still stored, as the
            // auto-backup directory.
            if (getTargetView() != null) {
                ((TextView)getTargetView()).setText(dir);
            }
            
            if (getTargetView() == textDirBackup) {
                prefs.setBackupDirectory(dir);
            } else {
                prefs.setAutoBackupDirectory(dir);
            }
        }
    };
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No vehicle listener and allowQuickAdd false, so BaseActivity hides the quick-add icon
        // and the vehicle icon only shows the help toast.
        super.onCreate(savedInstanceState, R.layout.activity_auto_backup, R.string.title_activity_backup_settings, null, false, null);
        
        Preferences prefs = Preferences.getInstance(getApplicationContext());
        
        freqSeek = (SeekBar)findViewById(R.id.seekFrequency);
        freqSeek.setProgress(prefs.getAutoBackup());
        
        notifyChk = (CheckBox)findViewById(R.id.chkNotify);
        notifyChk.setChecked(prefs.getAutoBackupNotifFlag());
        
        emailChk = (CheckBox)findViewById(R.id.chkEmail);
        emailChk.setChecked(prefs.getAutoBackupEmailFlag());
        
        cloudChk = (CheckBox)findViewById(R.id.chkCloud);
        // The box starts checked only when the stored flag is set and a cloud backup point id
        // exists.
        cloudChk.setChecked(prefs.getAutoBackupCloudFlag() && prefs.getCloudBackupPointId() != null);
        // Without a backup point id the box cannot be toggled; the half-alpha dimming needs API
        // 11, hence the version check and the NewApi suppression on onCreate.
        if (prefs.getCloudBackupPointId() == null) {
            cloudChk.setClickable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cloudChk.setAlpha(0.50f);
            }
        }
        
        historySeek = (SeekBar)findViewById(R.id.seekHistory);
        historySeek.setProgress(prefs.getAutoBackupHistoryDays());
        seekHistoryText = (TextView)findViewById(R.id.seekHistoryText);
        // A positive day count uses the HTML-formatted history string, for example 7 gives
        // data_auto_backup_hist formatted with 7; 0 gives the inactive string.
        seekHistoryText.setText(prefs.getAutoBackupHistoryDays() > 0 ?
                Html.fromHtml(getResources().getString(R.string.data_auto_backup_hist, prefs.getAutoBackupHistoryDays())) : getResources().getString(R.string.data_auto_backup_hist_inactive, prefs.getAutoBackupHistoryDays()));
        
        emailAddressText = (EditText)findViewById(R.id.editTextEmail);
        emailAddressText.setText(prefs.getAutoBackupEmail());
        emailAddressText.setHint(getResources().getString(R.string.data_auto_backup_email_hint));
        
        textDirBackup = (TextView)findViewById(R.id.textDirBackup);
        // When no directory is stored, both labels fall back to the same application backup
        // directory from FileUtils.
        textDirBackup.setText(prefs.getBackupDirectory() != null ? prefs.getBackupDirectory() : FileUtils.getApplicationBackupDir(getApplicationContext()).getAbsolutePath());
        
        textDirAutoBackup = (TextView)findViewById(R.id.textDirAutoBackup);
        textDirAutoBackup.setText(prefs.getAutoBackupDirectory() != null ? prefs.getAutoBackupDirectory() : FileUtils.getApplicationBackupDir(getApplicationContext()).getAbsolutePath());
        
        historySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the same positive-versus-zero rule as onCreate, so the label follows the
                // bar while it is dragged.
                if (progress > 0) {
                    seekHistoryText.setText(
                            Html.fromHtml(getResources().getString(R.string.data_auto_backup_hist, progress)));
                } else {
                    seekHistoryText.setText(
                            getResources().getString(R.string.data_auto_backup_hist_inactive, progress));
                }
            }
        });
        
        saveButton = (Button)findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                // Any validation error aborts the save: nothing is written and the screen stays
                // open.
                List<String> errors = validateSettings();
                
                if (errors.size() > 0) {
                    Utils.displayErrors(AutoBackupActivity.this, errors);
                    return;
                }
                
                Preferences prefs = Preferences.getInstance(getApplicationContext());
                
                prefs.setAutoBackupNotifFlag(notifyChk.isChecked());
                prefs.setAutoBackup(freqSeek.getProgress());
                prefs.setAutoBackupHistoryDays(historySeek.getProgress());
                prefs.setAutoBackupEmailFlag(emailChk.isChecked());
                prefs.setAutoBackupEmail(emailAddressText.getText().toString());
                // The flag is ANDed with the point id again, so the stored cloud flag is never
                // true while no backup point id exists.
                prefs.setAutoBackupCloudFlag(cloudChk.isChecked() && prefs.getCloudBackupPointId() != null);
                
                // CLEAR_TOP brings an existing DataActivity in the task to the front and finishes
                // the activities above it, this one included.
                Intent intent = new Intent(AutoBackupActivity.this, DataActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        
        cancelButton = (Button)findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AutoBackupActivity.this, DataActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        
        emailChk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so the notice appears only when email is
                // switched on; it changes no setting.
                if (emailChk.isChecked()) {
                    final CustomDialog dialog = new CustomDialog(AutoBackupActivity.this);
                    dialog.setMessage(R.string.alert_submit_email_auto_backup);
                    dialog.setCancelable(true);
                    dialog.setNeutralButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View buttonView) {
                            dialog.dismiss();
                            
                        }
                    });
                    dialog.show();
                }
            }
        });
        
        Utils.setCustomItemBackgroud(this, findViewById(R.id.seekLayout));
        Utils.setCustomItemBackgroud(this, findViewById(R.id.emailLayout));
        Utils.setCustomItemBackgroud(this, findViewById(R.id.cloudLayout));
        Utils.setCustomItemBackgroud(this, findViewById(R.id.notifyLayout));
        Utils.setCustomItemBackgroud(this, findViewById(R.id.dirLayout));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Preferences prefs = Preferences.getInstance(getApplicationContext());
        // Runs on every resume, so results written while the screen was away are shown; each line
        // is hidden with GONE when its result is null.
        TextView textAutoBackupLastInfo = (TextView)findViewById(R.id.textAutoBackupLastInfo);
        TextView textAutoBackupLastEmailInfo = (TextView)findViewById(R.id.textAutoBackupLastMailInfo);
        TextView textAutoBackupLastCloudInfo = (TextView)findViewById(R.id.textAutoBackupLastCloudInfo);
        if (prefs.getAutoBackupLastResult() != null) {
            textAutoBackupLastInfo.setVisibility(View.VISIBLE);
            textAutoBackupLastInfo.setText(prefs.getAutoBackupLastResult());
        } else {
            textAutoBackupLastInfo.setVisibility(View.GONE);
        }
        
        if (prefs.getAutoBackupLastEmailResult() != null) {
            textAutoBackupLastEmailInfo.setVisibility(View.VISIBLE);
            textAutoBackupLastEmailInfo.setText(prefs.getAutoBackupLastEmailResult());
        } else {
            textAutoBackupLastEmailInfo.setVisibility(View.GONE);
        }
        
        if (prefs.getAutoBackupLastCloudResult() != null) {
            textAutoBackupLastCloudInfo.setVisibility(View.VISIBLE);
            textAutoBackupLastCloudInfo.setText(prefs.getAutoBackupLastCloudResult());
        } else {
            textAutoBackupLastCloudInfo.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Validate the preferences
     * @return the list of error messages, empty if valid
     */
    protected List<String> validateSettings() {
        // Returns an empty list when the settings are valid; the email address is checked only
        // when the email box is ticked.
        List<String> errors = new LinkedList<String>();
        
        // Validate the email address
        if (emailChk != null) {
            if (emailChk.isChecked()) {
                String email = emailAddressText.getText().toString();
                // An empty address gives the missing-address message; only a non-empty one reaches
                // the format check, so at most one email error is added.
                if (email == null || email.length() == 0) {
                    errors.add(getResources().getString(R.string.msg_data_auto_backup_email_missing));
                } else {
                    if (!Utils.validateEmailAddress(email)) {
                        errors.add(getResources().getString(R.string.msg_data_auto_backup_email_invalid));
                    }
                }
            }
        }
        
        return errors;
    }
    
    /**
     * Called when the backup dir is clicked
     * @param view
     */
    public void onBackupDirClicked(View view) {
        Preferences prefs = Preferences.getInstance(getApplicationContext());
        
        // The clicked view becomes the target, and it must be the textDirBackup view itself for
        // the choice to be stored as the backup directory.
        changeDirListener.setTargetView(view);
        // The picker opens in the stored backup directory, or in the application backup directory
        // when none is stored.
        FileSelectorDialog dialog = new FileSelectorDialog(this, FileOperation.SELECT, changeDirListener,
                prefs.getBackupDirectory() != null ? new File(prefs.getBackupDirectory()) : FileUtils.getApplicationBackupDir(getApplicationContext()), 
                ".*", true, true);
        dialog.show();
    }
    
    /**
     * Called when the auto backup dir is clicked
     * @param view
     */
    public void onAutoBackupDirClicked(View view) {
        Preferences prefs = Preferences.getInstance(getApplicationContext());
        
        // Any view other than textDirBackup makes handleDir store the choice as the auto-backup
        // directory and show it in that view.
        changeDirListener.setTargetView(view);
        FileSelectorDialog dialog = new FileSelectorDialog(this, FileOperation.SELECT, changeDirListener,
                prefs.getAutoBackupDirectory() != null ? new File(prefs.getAutoBackupDirectory()) : FileUtils.getApplicationBackupDir(getApplicationContext()), 
                ".*", true, true);
        dialog.show();
    }
}
