package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.Calendar;

public class AboutActivity extends PreferenceActivity
{	
	/** Fills in the current user and version entries of the about screen.
	*/
	public void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about);
		
		Preference pref = findPreference("about_user");
		// Each entry is filled only if the loaded XML declares its key, so a missing key skips
		// that block instead of failing on a null Preference.
		if (pref != null)
		{	String phrase = "Login ID";
			phrase = PhraseHelper.getPhrase("LoginID", phrase);
			phrase += ":";
			Lookup sessionInfo = PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "SessionInfo");
			// With no SessionInfo record the summary stops at the colon, as in "Login ID:".
			// Otherwise a space and the login ID follow.
			if (sessionInfo == null)
				pref.setSummary(phrase);
			else
				pref.setSummary(phrase + " " + sessionInfo.getValue("LoginID"));
			pref.setTitle(PhraseHelper.getPhrase("AboutCurrentUser", "About current user..."));
		}
		
		pref = findPreference("app_version");
		if (pref != null)
		{	pref.setTitle(Toaster.getAppTitle());
			// The copyright(s) goes from 2002 up to the current year
			String years = String.format("%d-%d", 2002, Calendar.getInstance().get(Calendar.YEAR));
			// The default text carries a %Year% placeholder. The years string, the start year, a
			// hyphen and the current year, is handed to fillTemplate together with the phrase to
			// build the summary.
			String phrase = "Copyright©%Year% Example Corp. All Rights reserved.";
			phrase = PhraseHelper.getPhrase("CopyRight", phrase);
			pref.setSummary(StringUtils.fillTemplate(phrase, years));
		}
	}
	
	/** Fills in the current user and version entries again.
	*/
	private void updatePreferences()
	{	Preference pref = findPreference("about_user");
		// Same checks and order as in onCreate, so the screen can be refreshed after the session
		// record or phrases change.
		if (pref != null)
		{	String phrase = "Login ID";
			phrase = PhraseHelper.getPhrase("LoginID", phrase);
			phrase += ":";
			Lookup sessionInfo = PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "SessionInfo");
			if (sessionInfo == null)
				pref.setSummary(phrase);
			else
				pref.setSummary(phrase + " " + sessionInfo.getValue("LoginID"));
			pref.setTitle(PhraseHelper.getPhrase("AboutCurrentUser", "About current user..."));
		}
		
		pref = findPreference("app_version");
		if (pref != null)
		{	pref.setTitle(Toaster.getAppTitle());
			// The copyright(s) go from 2002 to today's year
			String years = String.format("%d-%d", 2002, Calendar.getInstance().get(Calendar.YEAR));
			String phrase = "Copyright©%Year% Example Corp. All Rights reserved.";
			phrase = PhraseHelper.getPhrase("CopyRight", phrase);
			pref.setSummary(StringUtils.fillTemplate(phrase, years));
		}
	}	
}
