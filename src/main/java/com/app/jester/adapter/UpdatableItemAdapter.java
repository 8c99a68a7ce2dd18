/*
 * Backs a list view with a list the caller supplies. The count, items and ids come straight from
 * that list, and each id is the row's position. updateData swaps in a new list and asks the
 * attached views to redraw.
 */
package com.app.jester.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over a list of items whose data can be replaced.
 */
public abstract class UpdatableItemAdapter<T> extends BaseAdapter {
	
	protected Context context;
	protected List<T> items;
	
	public UpdatableItemAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public T getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The list is kept as given and not copied. Without notifyDataSetChanged the list view would
	 * go on drawing rows counted from the old list.
	 */
	public void updateData(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	protected Resources getResources() {
		return context.getResources();
	}
	
	protected void startActivity(Intent intent) {
		context.startActivity(intent);
	}
}
