/*
 * Lets each drawer entry report its view type and build its own row view.
 */
package com.seltatia.popularscience.menulist;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {
	public abstract int getViewType();
	public abstract View getView(LayoutInflater inflater, View convertView);
}
