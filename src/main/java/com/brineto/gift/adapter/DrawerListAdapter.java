/*
 * A ListView adapter over a fixed array of titles. Each row's position doubles as its id, and its
 * title is written into the text view of an inflated or recycled row.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brineto.gift.R;

/**
 * Rows of the drawer menu, one text row per title.
 */
public class DrawerListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private String[] items;

    public DrawerListAdapter(Context context, String[] items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. The text is set on every call, because a
        // recycled row still shows its old title.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(items[position]);
        return convertView;
    }
}
