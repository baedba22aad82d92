/*
 * Draws a choosable drawer row from a letter and a text, and reports the list item view type,
 * which the adapter uses to pick recycled views and to enable the row.
 */
package com.seltatia.popularscience.menulist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltatia.popularscience.R;

/**
 * An option of the drawer list: its letter and its text.
 */
public class ListItem implements Item {
	private final String letter;
	private final String text;

	public ListItem(String letter, String text) {
		this.letter = letter;
		this.text = text;
	}

	@Override
	public int getViewType() {
		return TwoTextArrayAdapter.LIST_ITEM;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		// A recycled view of this type already has both text views, so only the texts are set
		// again.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.nav_item, null);
		((TextView) view.findViewById(R.id.letter)).setText(letter);
		((TextView) view.findViewById(R.id.text)).setText(text);
		return view;
	}
}
