/*
 * Fills each chat row from a OneComment: its text, a background colour picked by left, and the
 * row's gravity, so own lines sit at the start and received ones at the end.
 */
package com.velsavan.chess1;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The chat list: own lines (left) at the start of the row, received ones at the end.
 */
public class DiscussArrayAdapter extends ArrayAdapter<OneComment> {

	int resource;

	public DiscussArrayAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and every field is set again below, so no text or
		// alignment from an earlier item remains.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		OneComment c = getItem(position);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		comment.setText(c.comment);
		comment.setBackgroundResource(c.left ? R.color.mine : R.color.theirs);
		((LinearLayout) convertView).setGravity(c.left ? Gravity.START : Gravity.END);
		return convertView;
	}
}
