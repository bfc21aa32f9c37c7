/*
 * Base for adapters that build list rows: createView inflates the layout resource given to the
 * constructor and tags the new view with a holder from createViewHolder, and subclasses then fill
 * that view for each item in bindView.
 */
package com.fenrovo.android.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrovo.android.ui.viewholder.BaseViewHolder;

public abstract class ViewBinder<T> {
	int mLayoutResId;
	
	public ViewBinder(int layoutId) {
		mLayoutResId = layoutId;
	}

	public View createView(Activity a) {
		LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(mLayoutResId, null);
        v.setTag(createViewHolder(v));
		return v;
	}

	public abstract BaseViewHolder createViewHolder(View v);
	
	public abstract void bindView(T item, int position, int viewType, View view, Activity a);
}
