/*
 * A preference row that reads key, defaultValue, title and summary from its android-namespace XML
 * attributes. It passes title and summary through Genel.getString and draws them in the thema_pref
 * layout when bound.
 */
package com.velsavan.chess1;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class pref_sum extends Preference {
	String title, summary, key;
	Context context;
	int defaultValue;

	public pref_sum(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public pref_sum(Context _context, AttributeSet attrs, int defStyle) {
		super(_context, attrs, defStyle);

		context = _context;
		key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","key");
		String defaultText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","defaultValue");
		// Integer.parseInt throws NumberFormatException when the defaultValue attribute is missing
		// or not an integer, so every use in XML needs a numeric default.
		defaultValue = Integer.parseInt(defaultText);
		
		title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","title");
		summary = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","summary");
		title = Genel.getString(title);
		summary = Genel.getString(summary);
		
        setLayoutResource(R.layout.thema_pref);
	}
	
	public void onBindView(View view) {
		super.onBindView(view);
		
		TextView titlex = (TextView) view.findViewById(R.id.title);
		TextView summaryx = (TextView) view.findViewById(R.id.summary);
		
		titlex.setText(title);
		summaryx.setText(summary);
		
	}
}
