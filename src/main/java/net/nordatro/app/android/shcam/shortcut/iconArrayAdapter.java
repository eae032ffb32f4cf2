/*
 * Feeds a list of iconArray rows into an adapter view. Each row view is inflated from the one
 * layout given at construction, or reused when the list passes back a recycled view, and is then
 * filled with the item's icon and name.
 */
package net.nordatro.app.android.shcam.shortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.nordatro.app.android.shcam.R;

/**
 * Shows each iconArray in the given row layout: its icon in isi1 and its name in ist1.
 */
public class iconArrayAdapter extends ArrayAdapter<iconArray> {
	private final int resource;

	public iconArrayAdapter(Context context, int resource, List<iconArray> list) {
		super(context, resource, list);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// attachToRoot is false because the list view adds the returned row to the parent
			// itself.
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		iconArray item = getItem(position);
		((ImageView) v.findViewById(R.id.isi1)).setImageResource(item.icon);
		((TextView) v.findViewById(R.id.ist1)).setText(item.name);
		return v;
	}
}
