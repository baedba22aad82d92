package com.seltatia.popularscience.menulist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the drawer list: headers and options, each drawing its own row.
 */
public class TwoTextArrayAdapter extends ArrayAdapter<Item> {
	// View types that the items give
	public static final int LIST_ITEM = 0;
	/**
	 * Both values must stay below getViewTypeCount (2), because ListView keeps its recycled views
	 * apart by type.
	 */
	public static final int HEADER_ITEM = 1;

	private LayoutInflater inflater;

	public TwoTextArrayAdapter(Context context, List<Item> items) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Each item names its own type, so a new kind of Item needs a new constant and a higher
		// count. A null item throws here.
		return getItem(position).getViewType();
	}

	// Headers are not options, so they can't be chosen
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == LIST_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater, convertView);
	}
}
