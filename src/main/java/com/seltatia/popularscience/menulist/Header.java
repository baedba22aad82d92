/*
 * Draws a section header of the drawer list, showing its name in the header text, and reports the
 * header view type, which the adapter uses to recycle the view and to keep the row from being
 * chosen.
 */
package com.seltatia.popularscience.menulist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltatia.popularscience.R;

/**
 * A header of the drawer list.
 */
public class Header implements Item {
	private final String name;

	public Header(String name) {
		this.name = name;
	}

	@Override
	public int getViewType() {
		return TwoTextArrayAdapter.HEADER_ITEM;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.nav_header, null);
		((TextView) view.findViewById(R.id.header)).setText(name);
		return view;
	}
}
