/*
 * Shows a list of header and selectable rows passed in through the launching intent, and returns
 * the title of the picked row to the caller. onCreate reads the item list and the title from
 * extras keyed by app string resources, then gives the list to ListItemAdapter. The click handler
 * uses that same list, so click positions match the rows.
 */
package com.evdetix.expensemanagercommon.custom.list;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdetix.expensemanagercommon.AppResources;

import java.util.ArrayList;

public class CustomListActivity extends ListActivity {

	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		this.items = (ArrayList<ListItem>) getIntent().getSerializableExtra(this.getString(AppResources.StringIds.listItemsKey));
		String title = getIntent().getStringExtra(this.getString(AppResources.StringIds.listTitleKey));
		
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle(title);
		
		ListAdapter listAdapter = new ListItemAdapter(this, items);
		this.setListAdapter(listAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		
		// Header rows only get the default handling. A selectable row sets RESULT_OK with its
		// title and finishes.
		if (!items.get(position).isHeader()){
			SelectableItem item = (SelectableItem) items.get(position);
			Intent in = new Intent();
			in.putExtra(this.getString(AppResources.StringIds.selectedItemKey), item.title);
			setResult(RESULT_OK, in);
			finish();
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		
		// The action bar's up arrow closes the screen without setting a result.
		if (item.getItemId() == android.R.id.home){

			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
