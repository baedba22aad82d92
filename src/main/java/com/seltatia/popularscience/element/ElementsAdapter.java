/*
 * Turns a list of elements into list rows. A non-null element becomes a row showing its title,
 * creator and date, and a null entry becomes a spacer row that can't be tapped. The two kinds get
 * separate view types, so a recycled view only comes back for a row of its own kind.
 */
package com.seltatia.popularscience.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seltatia.popularscience.R;

import java.util.ArrayList;

/**
 * Rows of a feed list: title, creator and date of each element, and a spacer row for a null entry.
 */
public class ElementsAdapter extends ArrayAdapter<Element> {
	/**
	 * The same list object that is passed to the superclass, so both read the same entries;
	 * entries may be null.
	 */
	public ArrayList<Element> elements;
	private LayoutInflater inflater;

	public ElementsAdapter(Context context, ArrayList<Element> elements) {
		super(context, 0, elements);
		this.elements = elements;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks a spacer and 0 a normal row; both must stay below the count of 2 above.
		return elements.get(position) == null ? 1 : 0;
	}

	// A spacer row can't be opened
	@Override
	public boolean isEnabled(int position) {
		return elements.get(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Element element = elements.get(position);
		if (element == null)
			return convertView != null ? convertView : inflater.inflate(R.layout.element_spacer, parent, false);
		View view = convertView != null ? convertView : inflater.inflate(R.layout.element_row, parent, false);
		((TextView) view.findViewById(R.id.title)).setText(element.getTitle());
		((TextView) view.findViewById(R.id.creator)).setText(element.getCreator());
		((TextView) view.findViewById(R.id.date)).setText(element.getPubdate());
		return view;
	}
}
