/*
 * Runs the settings screen: the activity hosts a preference fragment built from the gsets XML, and
 * the two share state through static fields. onCreate stores the context, package name and the
 * "type" intent extra before it commits the fragment. The fragment reads these fields and then
 * either drops the "general" category or wires up the rate, game-list and clear-statistics
 * entries. onResume writes the stored "gamelist" string into that entry's summary. delstats asks
 * for confirmation before it wipes the statistics.
 */
package com.velsavan.chess1;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class sets extends AppCompatActivity
{
	/**
	 * Static so that the static nested fragment and the static delstats can reach the activity; it
	 * holds the most recently created instance.
	 */
	static Context context;
	static String appPackageName;
	static Preference gamelist;
	/**
	 * Read from the "type" intent extra, default 0; the value 1 hides the whole general category,
	 * and any other value shows it.
	 */
	static int type=0;
	
	@Override
    protected void onCreate(Bundle bundle)
    {
        context=this;
		super.onCreate(bundle);
		
		appPackageName=getPackageName(); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must be set before the fragment transaction below, because onCreatePreferences reads the
		// static type.
		type=getIntent().getIntExtra("type",0);
	
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferenceFragment()).commit();
		// The result is OK on every open, whatever the user changes.
		setResult(RESULT_OK);
    }
	@Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
	@Override
    public void onResume()
    {
		super.onResume();
		

		// gamelist is only looked up in the fragment's non-type-1 branch, and the commit is
		// asynchronous, so it can still be null here.
		if(gamelist != null)
		{
			// An empty string is shown when the key was never saved.
			String str=Genel.getSKey("gamelist","");
			gamelist.setSummary(str);
		}
	}
	
	/**
	 * Needs onCreate to have run, since the dialog is built on the static context; only the Yes
	 * button deletes anything.
	 */
	static void delstats()
	{ 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(Genel.getString(R.string.askDelStat));
		alertDialogBuilder.setTitle(Genel.getString(R.string.clearStats));
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setNegativeButton("No", null);
		alertDialogBuilder.setPositiveButton(
				  "Yes",
				  new DialogInterface.OnClickListener()
				  {
					public void onClick(DialogInterface dialog, int id)
					{						
						// Opens the statistics store, deletes every row and closes it before the
						// toast confirms.
						Veri veri=new Veri(context);
	
						veri.delAll();
						veri.close();
						Toast.makeText(context, Genel.getString(R.string.clearStatOk),
								Toast.LENGTH_SHORT).show();
					 }
				  });

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Static nested class, so it gets its settings from the outer static fields rather than from
	 * an outer instance.
	 */
	public static class MainPreferenceFragment extends PreferenceFragmentCompat
	{
     @Override
	 public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	 {
		setPreferencesFromResource(R.xml.gsets, rootKey);
			
		// With type 1 the "general" category is removed from the "setting" screen, so none of the
		// listeners in the else branch are attached.
		if(type==1)
		{
			final PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("setting");
			final PreferenceCategory preferenceCategory=(PreferenceCategory)findPreference("general");
			preferenceScreen.removePreference(preferenceCategory);				
			
		}
		else
		{
			Preference buyPref = (Preference) findPreference("buy");	
			// The buy entry is removed once premium is unlocked.
			if(Genel.mPremium)((PreferenceCategory)findPreference("general")).removePreference(buyPref);

			//rate
			Preference rateit = findPreference("rateit");	
			rateit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference pref)
				{
					try
					{
						// Tries the store app link first; if no activity can handle it, the catch
						// falls back to the web page for the same package.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
					}catch (ActivityNotFoundException anfe)
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
					}
					return true;
				}
			});
			// Kept in the static field so the activity's onResume can refresh its summary.
			gamelist = findPreference("gamelist");	
			
			Preference delstats=findPreference("delstats");
			delstats.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick (Preference pref)
				{
					delstats();
					return true;
				}
			});
		}
	}
	}
}
