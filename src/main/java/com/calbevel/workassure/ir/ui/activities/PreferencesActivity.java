/*
 * Builds the settings screen from the preferences XML resource, gives each entry a translated
 * title from PhraseHelper with an English fallback, and attaches the click and change listeners
 * held in this activity's fields. The checkbox states come from the SessionInfo and
 * PersistentSessionInfo records of the BusinessLogic singleton. The import entry is kept or
 * removed depending on Toaster.isImportAllowed. refreshPreferences repeats the same setup as
 * onCreate, apart from creating the dialog and inflating the XML, so the two must be changed
 * together.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.ServerConfigDialog;

/**
 * The settings screen: password change, server address, date range prompt,
 * list headers, import and export.
 */
public class PreferencesActivity extends PreferenceActivity {
    
    /* Log tag. */
    private static final String TAG = PreferenceActivity.class.getSimpleName();

    /**
     * Dialog for the server address.
     */
    ServerConfigDialog settingsView;
    
    /** Displayed preference. */
    CheckBoxPreference dateRangePref;
    /**
     * Reassigned by both onCreate and refreshPreferences, so it always points at the entry that
     * was looked up most recently.
     */
    CheckBoxPreference headersPref;
    
    /** Support specific functionality on this screen. */
    private Preference.OnPreferenceChangeListener dateRangeListener = new SessionDateRangeChangeListener(this);
    /**
     * Created once with the activity as argument when the field is initialised, so onCreate and
     * refreshPreferences attach the same listener instances.
     */
    private Preference.OnPreferenceChangeListener headersListener = new SessionHeadersChangeListener(this);
    private Preference.OnPreferenceClickListener passwordClickListener = new ChangePasswordClickListener(this);
        
    /**
     * Called automatically to draw UI, and to recreate UI after an Android 
     * system change such as screen rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog is created before the preferences are inflated and is kept in a
        // package-visible field rather than a local variable.
        super.onCreate(savedInstanceState);
        settingsView = new ServerConfigDialog(this);
                
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);     
        
        // The change_password and server_config entries are null-checked and may be absent from
        // the XML. The later entries are used without a check and must exist.
        Preference change_password = findPreference("change_password");
        if (change_password != null) {
            change_password.setTitle(PhraseHelper.getPhrase("MenuChangePassword", "Change Password"));
            change_password.setOnPreferenceClickListener(passwordClickListener);
        }
        
        Preference connectionEntry = this.findPreference("server_config");
        if (connectionEntry != null) {
            connectionEntry.setTitle(PhraseHelper.getPhrase("ServerAddress", "Server Address"));
            // A new listener object is created on each setup call, unlike the field-held listeners
            // above.
            connectionEntry.setOnPreferenceClickListener(new PreferencesDialogClickListener(this));
        }          
            
        // The cast requires prompt_daterange to be declared as a checkbox in R.xml.preferences,
        // otherwise a ClassCastException is thrown here.
        dateRangePref = (CheckBoxPreference) this.findPreference("prompt_daterange");
        dateRangePref.setTitle(PhraseHelper.getPhrase("ScreenDateRange", "Date Range"));
        dateRangePref.setSummary(PhraseHelper.getPhrase("DateRangeMsg", "Prompt for date range during login"));
        dateRangePref.setOnPreferenceChangeListener(dateRangeListener);
        
        headersPref = (CheckBoxPreference) this.findPreference("display_headers");
        headersPref.setTitle(PhraseHelper.getPhrase("ListHeaders", "List Headers"));
        headersPref.setSummary(PhraseHelper.getPhrase("ListHeadersMsg", "Display field headers for lists"));
        headersPref.setOnPreferenceChangeListener(headersListener);
        
        BusinessLogic dataSource = BusinessLogic.getInstance();
        Lookup sessionInfo = PhraseHelper.queryFirstRecord(dataSource, "SessionInfo");       
        Lookup persistent = PhraseHelper.queryFirstRecord(dataSource, "PersistentSessionInfo");
        // With a session present, the date range entry is enabled and set only when AllowDateRange
        // is exactly "1". For any other value its enabled and checked state is left as it already
        // was.
        if (sessionInfo != null) {
            if (sessionInfo.getValue("AllowDateRange").equals("1")) {
                dateRangePref.setEnabled(true);
                boolean dateChecked = persistent.getValue("ShowDateRangeSelection").equals("1");
                dateRangePref.setChecked(dateChecked);
            }
            // Headers count as shown unless DisplayHeaders is exactly "0". For example "", "1" or
            // "yes" all give a checked box, and only "0" unchecks it.
            boolean tempShowHeaders = !persistent.getValue("DisplayHeaders").equals("0");
            headersPref.setChecked(tempShowHeaders);
        } else {
            dateRangePref.setEnabled(false);
            headersPref.setChecked(true);
        }
        
        Preference importPref = this.findPreference("import");
        importPref.setTitle(PhraseHelper.getPhrase("MenuImport", "Import"));
        PreferenceScreen screen = this.getPreferenceScreen();
        // The import listener is attached only when import is allowed. Otherwise the entry is
        // removed from the root PreferenceScreen.
        if (!Toaster.isImportAllowed()) {
            screen.removePreference(importPref);
        } else {
            screen.addPreference(importPref);
            importPref.setOnPreferenceClickListener(new ImportClickListener(this));
        }
        
        // Export is always offered, and it gets a new listener on every setup.
        Preference exportPref = this.findPreference("export");
        exportPref.setTitle(PhraseHelper.getPhrase("MenuExport", "Export"));
        exportPref.setOnPreferenceClickListener(new ExportClickListener(this));

    }
    
    /**
     * Sets up the displayed preferences the same way onCreate does.
     */
    private void refreshPreferences() {
        // Mirrors onCreate step for step, without the dialog creation or XML loading, so any
        // change to the setup above must be copied here as well.
        Preference change_password = findPreference("change_password");
        if (change_password != null) {
            change_password.setTitle(PhraseHelper.getPhrase("MenuChangePassword", "Change Password"));
            change_password.setOnPreferenceClickListener(passwordClickListener);
        }
        
        Preference connectionEntry = this.findPreference("server_config");
        if (connectionEntry != null) {
            connectionEntry.setTitle(PhraseHelper.getPhrase("ServerAddress", "Server Address"));
            connectionEntry.setOnPreferenceClickListener(new PreferencesDialogClickListener(this));
        }    
            
        dateRangePref = (CheckBoxPreference) this.findPreference("prompt_daterange");
        dateRangePref.setTitle(PhraseHelper.getPhrase("ScreenDateRange", "Date Range"));
        dateRangePref.setSummary(PhraseHelper.getPhrase("DateRangeMsg", "Prompt for date range during login"));
        dateRangePref.setOnPreferenceChangeListener(dateRangeListener);
        
        headersPref = (CheckBoxPreference) this.findPreference("display_headers");
        headersPref.setTitle(PhraseHelper.getPhrase("ListHeaders", "List Headers"));
        headersPref.setSummary(PhraseHelper.getPhrase("ListHeadersMsg", "Display field headers for lists"));
        headersPref.setOnPreferenceChangeListener(headersListener);
        
        BusinessLogic dataSource = BusinessLogic.getInstance();
        Lookup sessionInfo = PhraseHelper.queryFirstRecord(dataSource, "SessionInfo");       
        Lookup persistent = PhraseHelper.queryFirstRecord(dataSource, "PersistentSessionInfo");
        // The same rules as in onCreate apply: date range is enabled only for AllowDateRange "1",
        // and headers are shown unless DisplayHeaders is "0".
        if (sessionInfo != null) {
            if (sessionInfo.getValue("AllowDateRange").equals("1")) {
                dateRangePref.setEnabled(true);
                boolean dateChecked = persistent.getValue("ShowDateRangeSelection").equals("1");
                dateRangePref.setChecked(dateChecked);
            }
            boolean tempShowHeaders = !persistent.getValue("DisplayHeaders").equals("0");
            headersPref.setChecked(tempShowHeaders);
        } else {
            dateRangePref.setEnabled(false);
            headersPref.setChecked(true);
        }

        Preference importPref = this.findPreference("import");
        importPref.setTitle(PhraseHelper.getPhrase("MenuImport", "Import"));
        PreferenceScreen screen = this.getPreferenceScreen();
        // Import is again removed or re-added with its listener, according to
        // Toaster.isImportAllowed.
        if (!Toaster.isImportAllowed()) {
            screen.removePreference(importPref);
        } else {
            screen.addPreference(importPref);
            importPref.setOnPreferenceClickListener(new ImportClickListener(this));
        }
         
        Preference exportPref = this.findPreference("export");
        exportPref.setTitle(PhraseHelper.getPhrase("MenuExport", "Export"));
        exportPref.setOnPreferenceClickListener(new ExportClickListener(this));

    }
    
}
