/*
 * Defines a custom preference row: a title, a summary and a Spinner whose items depend on the
 * preference key. The constructor reads key, defaultValue, title and summary straight from the
 * android-namespace XML attributes. On each bind the spinner is refilled, set to the stored index,
 * and every selection is saved back under the same key. For the "theme" key, a selection also
 * updates Genel.theme.
 */
package com.velsavan.chess1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.velsavan.liste.Gliste;
import com.velsavan.liste.GlisteA;

import java.util.Vector;

public class thema_pref extends Preference
{
	String key;
	String title;
	int defaultValue;
	String summary;
	private Vector<Gliste> bdata = new Vector<Gliste>();
	Context context;

	public thema_pref(Context context,AttributeSet attrs,int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context=context;
		key=attrs.getAttributeValue("http://schemas.android.com/apk/res/android","key");
		// The defaultValue attribute must be present and numeric, or parseInt throws and the
		// preference cannot be inflated.
		defaultValue=Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/android","defaultValue"));
		// The raw attribute values for title and summary are passed through Genel.getString.
		title=Genel.getString(attrs.getAttributeValue("http://schemas.android.com/apk/res/android","title"));
		summary=Genel.getString(attrs.getAttributeValue("http://schemas.android.com/apk/res/android","summary"));
		setLayoutResource(R.layout.thema_pref);
	}
	
	public thema_pref(Context context,AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
    
	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		TextView titlex=(TextView)holder.findViewById(R.id.title);
		TextView summaryx=(TextView)holder.findViewById(R.id.summary);

		titlex.setText(title);
		summaryx.setText(summary);
		
		Spinner spinner=(Spinner)holder.findViewById(R.id.btypex);
		
		// Cleared on every bind so that rebinding does not duplicate the items.
		bdata.clear();	
		// A key not listed below leaves the spinner with no items.
		if(key.equals("ptype"))
		{
			bdata.add(new Gliste("s1",""));
			bdata.add(new Gliste("s1_1",""));
			bdata.add(new Gliste("s1_2",""));
		}
		else if(key.equals("btype"))
		{
			bdata.add(new Gliste("bord1","",-1));
			bdata.add(new Gliste("bord2","",-1));
			bdata.add(new Gliste("bord3","",-1));
			bdata.add(new Gliste("bord4","",-1));
		}							
		else if(key.equals("animx"))
		{
			bdata.add(new Gliste("",Genel.getString("none"),1));
			bdata.add(new Gliste("",Genel.getString("slow"),1));
			bdata.add(new Gliste("",Genel.getString("fast"),1));
		}
		else if(key.equals("theme"))
		{
			bdata.add(new Gliste("theme1",""));
			bdata.add(new Gliste("theme2",""));
		}
		else if(key.equals("server"))
		{
			bdata.add(new Gliste("",Genel.getString("FICS"),1));
			bdata.add(new Gliste("",Genel.getString("ICS"),1));
		}
		
		GlisteA adapter=new GlisteA(context,R.layout.drop,R.layout.dropa,bdata);
		spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Uses the stored index for this key, falling back to the XML defaultValue.
		selectedIndex=Genel.getSKey(key,defaultValue);
		spinner.setSelection(selectedIndex);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)  
			{
				// Saves the position as an int under the preference key. For "theme", position 0
				// selects the wood style and any other position selects the classic style.
				Genel.saveShared(key,position);
				if(key.equals("theme"))
				{
					if(position==0)Genel.theme=R.style.Theme_Wood;
					else Genel.theme=R.style.Theme_Clasic;
				}
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
	}
	
	/**
	 * Holds the index read during the most recent bind.
	 */
	int selectedIndex=0;
}
