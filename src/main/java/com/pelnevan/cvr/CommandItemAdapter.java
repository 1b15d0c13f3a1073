/*
 * Holds command items in the order added and tells the attached list to redraw after each addition
 * or trained-flag change. Item IDs are just positions, and getView builds a new CommandItemView
 * every time, ignoring convertView.
 */
package com.pelnevan.cvr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List of commands, each shown as a CommandItemView.
 */
public class CommandItemAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<CommandItem> mItems = new ArrayList<CommandItem>();

	public CommandItemAdapter(Context context) {
		mContext = context;
	}

	public void addItem(CommandItem item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException.
	 */
	public void setTrained(int position, boolean trained) {
		mItems.get(position).setTrained(trained);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return new CommandItemView(mContext, mItems.get(position));
	}
}
