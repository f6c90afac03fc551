/*
 * Turns the custom list's items into row views. Headings use the header layout with click handling
 * cleared, and other rows use the item layout with a title and subtitle. The adapter keeps its own
 * reference to the same list given to ArrayAdapter and inflates a new view on every getView call.
 */
package com.evdetix.expensemanagercommon.custom.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.AppResources;

import java.util.ArrayList;

public class ListItemAdapter extends ArrayAdapter<ListItem> {

	private ArrayList<ListItem> items;
	private Context context;
	private LayoutInflater inflater;

	public ListItemAdapter(Context context, ArrayList<ListItem> items){
		super(context, 0, items);

		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View v, ViewGroup parent){

		ListItem i = items.get(position);
		// A null item returns the passed-in view unchanged, which may itself be null.
		if (i != null){

			if (i.isHeader()){

				HeaderItem header = (HeaderItem) i;
				v = inflater.inflate(AppResources.LayoutRes.listHeader, null);
				// Clearing the listeners and long-click flag keeps heading rows from reacting to
				// presses.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(AppResources.IdRes.listHeaderText);
				sectionView.setText(header.getText());
			} else {

				// Every non-header row is treated as a SelectableItem.
				final SelectableItem item = (SelectableItem) i;
				v = inflater.inflate(AppResources.LayoutRes.listItem, null);

				final TextView title = (TextView) v.findViewById(AppResources.IdRes.listItemTitle);
				final TextView subtitle = (TextView) v.findViewById(AppResources.IdRes.listItemSubtitle);

				// The null checks let an item layout leave out the title or subtitle view.
				if (title != null)
					title.setText(item.title);

				if (subtitle != null)
					subtitle.setText(item.subtitle);
			}
		}

		return v;
	}
}
