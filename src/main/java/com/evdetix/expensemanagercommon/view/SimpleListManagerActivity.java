/*
 * Shows a list from which the user picks one item, picks several, or deletes several; subclasses
 * supply the items and handle add, delete and long press. refreshList rebuilds three parallel
 * arrays (items, itemNames and checkedStates) from getItems and refills the adapter, and
 * ItemAdapter reads those arrays by row position. In single-select mode a tap returns that one
 * name at once. In multi-select and delete mode, rows show checkboxes and a button bar whose
 * actions go through processItems and cancel. A delete is confirmed through ConfirmDialogHelper,
 * which calls deleteAction back by its name.
 */
package com.evdetix.expensemanagercommon.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.view.lists.CommonListActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class SimpleListManagerActivity extends CommonListActivity {

	/**
	 * Index i here, in items and in checkedStates refers to the same row; loadItems rebuilds all
	 * three together.
	 */
	protected String[] itemNames;
	private boolean deleteMode;
	protected NamedValue[] items;
	private ArrayAdapter<String> adapter;
	/**
	 * Only read in this class; refreshList scrolls to it only when it is above zero.
	 */
	protected int selectedPosition;
	/**
	 * In single-select mode loadItems leaves every entry false.
	 */
	private boolean[] checkedStates;
	private LinearLayout buttonBar;
	private static final int DELETE_DIALOG_ID = 1;
	private ListView listView;
	public static final String ITEM_NAME_KEY="itemNameKey"; 
	protected String itemName;
	public static final String PRESELECTED_LIST_KEY="preSelectedListKey"; 

	public static final String MULTISELECT_MODE_KEY="multiSelectModeKey"; 
	private boolean multiSelectMode;
	/**
	 * Set only in multi-select mode. finishWithSelection, clearSelection and isPreSelected iterate
	 * it without a null check and rely on that mode.
	 */
	private ArrayList<String> preSelectedItems;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.simple_list_manager);

		buttonBar=(LinearLayout)findViewById(AppResources.IdRes.button_bar);
		buttonBar.setVisibility(View.GONE);

		// At this point multiSelectMode and preSelectedItems are still unset, so pre-selected
		// checks appear only when onResume refreshes again. listView is still null too, and
		// refreshList touches it only when selectedPosition is above zero.
		adapter= new ItemAdapter();

		refreshList();
		setListAdapter(adapter);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);

		itemName=getIntent().getStringExtra(ITEM_NAME_KEY);
		multiSelectMode=getIntent().getBooleanExtra(MULTISELECT_MODE_KEY, false);
		if(multiSelectMode)
		{
			preSelectedItems=getIntent().getStringArrayListExtra(PRESELECTED_LIST_KEY);
		}

		ActionBar ab = getActionBar();
		ab.setTitle(buildTitle());
		ab.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * For example, itemName "Tag" gives "Pick Tag", or "Pick Tags" in multi-select mode.
	 */
	private String buildTitle() {
		String title="Pick "+itemName;
		if(multiSelectMode)
		{
			title+="s";
		}
		return title;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater=getMenuInflater();

		inflater.inflate(getMenuResId(), menu);
		return true;
	}

	/**
	 * Subclasses can override this to inflate a different menu.
	 */
	protected int getMenuResId() {

		return AppResources.MenuRes.simple_list_manager;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id=item.getItemId();
		boolean result;

		if(id==AppResources.IdRes.menu_delete)
		{
			toggleDeleteMode();
			result=true;
		}
		else if(id==AppResources.IdRes.menu_add)
		{
			onAddClicked();
			result=true;
		}
		else if(id==AppResources.IdRes.menu_close)
		{
			finish();
			result=true;
		}
		else if(id==android.R.id.home)
		{
			finish();
			result=true;
		}
		else
		{
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Calls getItems again on every refresh. Delete mode starts with every box unchecked.
	 * Multi-select mode checks a row when its name is in the pre-selected list, so "Food" is
	 * checked when the list holds "food".
	 */
	private void loadItems() {
		items = getItems().toArray(new NamedValue[0]);
		itemNames = new String[items.length];
		checkedStates=new boolean[items.length];
		for(int i=0; i<items.length; i++){
			itemNames[i] = items[i].getName();
			if(deleteMode)
			{
				checkedStates[i]=false;
			}
			else if(multiSelectMode)
			{
				//check if the current item is present in the pre-selected list.
				if(isPreSelected(items[i].getName()))
				{
					checkedStates[i]=true;
				}
				else
				{
					checkedStates[i]=false;
				}
			}
		}
	}

	/**
	 * A linear scan that ignores case.
	 */
	private boolean isPreSelected(String itemName) {

		boolean result=false;
		for(String item:preSelectedItems)
		{
			if(item.equalsIgnoreCase(itemName))
			{
				result=true;
				break;
			}
		}
		return result;
	}

	protected abstract Collection<NamedValue> getItems();

	/**
	 * showDialog builds each id only once, so the message built here is shown only the first time;
	 * onPrepareDialog rewrites it before every later showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) 
		{
			case ERROR_DIALOG:
			{
				dialog=CrashReporter.getInstance().createErrorDialog(this);
				break;
			}
			case DISK_FULL_DIALOG:
			{
				dialog=CrashReporter.getInstance().createDiskFullDialog(this);
				break;
			}
			case DELETE_DIALOG_ID:
			{
				String message="If you continue, the following items will be deleted:\n";
				for(int i=0; i<itemNames.length; i++)
				{
					if(checkedStates[i])
					{
						message+="\n"+itemNames[i];
					}
				}
				// The string must match the public method deleteAction below, because
				// ConfirmDialogHelper finds it by reflection; after a rename, Yes only shows a
				// toast.
				dialog=ConfirmDialogHelper.createConfirmDialog(this, message, "deleteAction");
				break;
			}
			default:
			{
				dialog=null;
				break;
			}
		}
		return dialog;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		if(id==DELETE_DIALOG_ID)
		{
			String message="If you continue, the following items will be deleted:\n";
			for(int i=0; i<itemNames.length; i++)
			{
				if(checkedStates[i])
				{
					message+="\n"+itemNames[i];
				}
			}
			// The cast holds because createConfirmDialog returns the result of
			// AlertDialog.Builder.create.
			AlertDialog alertDialog=(AlertDialog)dialog;
			alertDialog.setMessage(message);
		}
	}

	/**
	 * Entering delete mode refreshes the list, which unchecks everything; the button bar appears
	 * once getView redraws the rows.
	 */
	private void toggleDeleteMode() 
	{
		if(deleteMode)
		{
			exitDeleteMode();
		}
		else
		{
			deleteMode=true;
			ActionBar ab = getActionBar();
			ab.setTitle("Delete "+itemName+"s");
			refreshList();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * The adapter holds only the names; getView reads the matching NamedValue from items by
	 * position.
	 */
	protected void refreshList() {
		adapter.clear();
		loadItems();
		if(items!=null)
		{
			for(int i=0; i< items.length; i++)
			{
				adapter.add(itemNames[i]);
			}
		}
		adapter.notifyDataSetChanged();
		if(selectedPosition>0)
		{
			listView.setSelection(selectedPosition);
		}
	}

	public void processItems(View view) 
	{

		//perform the delete, if in delete mode.
		if(deleteMode)
		{
			confirmDelete();
		}
		else
		{
			//pick the interesting one(s) and return it.
			finishWithSelection();
		}
	}

	/**
	 * Merges the pre-selected names with the checked names, skips duplicates regardless of case
	 * (the first spelling wins), and sorts them. Sorting is case-sensitive: pre-selected "food"
	 * plus checked "Food" and "Travel" gives ["Travel", "food"]. Rows that were unchecked have
	 * already been removed from preSelectedItems, so they are not added back.
	 */
	private void finishWithSelection()
	{
		ArrayList<String> selectedItems=new ArrayList<String>();
		for(String item:preSelectedItems)
		{
			addIfAbsent(selectedItems, item);
		}


		for(int i=0; i<items.length; i++)
		{
			if(checkedStates[i])
			{
				addIfAbsent(selectedItems, itemNames[i]);
			}
		}

		Collections.sort(selectedItems);

		Intent intent=new Intent();
		intent.putExtra(getString(AppResources.StringIds.selection_result_key), selectedItems);

		setResult(RESULT_OK, intent);
		finish();
	}

	private void addIfAbsent(ArrayList<String> selectedItems, String item)
	{

		if(item!=null && item.trim().length()>0)
		{
			boolean present=false;
			for(String entry:selectedItems)
			{
				if(entry.equalsIgnoreCase(item))
				{
					present=true;
					break;
				}
			}
			if(present==false)
			{
				selectedItems.add(item);
			}
		}
	}

	/**
	 * When no box is checked, no dialog is shown.
	 */
	private void confirmDelete() 
	{
		boolean itemsSelected=false;
		for(int i=0; i<items.length; i++)
		{
			if(checkedStates[i])
			{
				itemsSelected=true;
			}
		}
		if(itemsSelected)
		{
			showDialog(DELETE_DIALOG_ID);
		}
	}

	/**
	 * In single-select mode this does nothing.
	 */
	public void cancel(View view) {
		if(deleteMode)
		{
			exitDeleteMode();
		}
		else
		{
			if(multiSelectMode)
			{
				clearSelection();
			}
		}
	}


	/**
	 * preSelectedItems is emptied as well, because loadItems in multi-select mode would otherwise
	 * check those rows again.
	 */
	private void clearSelection()
	{
		preSelectedItems.clear();
		for(int i=0; i<items.length; i++)
		{
			checkedStates[i]=false;

		}
		refreshList();
	}

	/**
	 * Must stay public and take no arguments, since it is called by reflection. It relies on items
	 * and checkedStates being unchanged since the dialog was shown; the refresh in exitDeleteMode
	 * then reloads from getItems.
	 */
	public void deleteAction()
	{
		for(int i=0; i<items.length; i++)
		{
			if(checkedStates[i])
			{
				deleteItem(items[i]);
			}
		}
		exitDeleteMode();

	}

	protected abstract void deleteItem(NamedValue item);

	/**
	 * In multi-select mode, getView shows the bar again as soon as the rows are redrawn.
	 */
	private void exitDeleteMode()
	{
		deleteMode=false;
		ActionBar ab = getActionBar();
		ab.setTitle(buildTitle());

		refreshList();
		buttonBar.setVisibility(View.GONE);
	}

	private class ItemAdapter extends ArrayAdapter<String>
	{

		ItemAdapter() 
		{
			// This runs from onCreate, so getHostActivity must already return a usable activity at
			// that point.
			super(getHostActivity(), AppResources.LayoutRes.simple_list_row);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			final View view;

			if(convertView==null)
			{
				view=getLayoutInflater().inflate(AppResources.LayoutRes.simple_list_row, parent, false);
			}
			else
			{
				view= convertView;
			}

			final NamedValue item=items[position];
			TextView tv = (TextView) view.findViewById(AppResources.IdRes.item_name);
			LinearLayout parentContainer=(LinearLayout)view.findViewById(AppResources.IdRes.item_container);
			parentContainer.setTag(position);
			tv.setText(item.getName());

			// Toggling the checkbox fires its OnCheckedChangeListener, which updates
			// checkedStates.
			if(multiSelectMode||deleteMode)
			{
				parentContainer.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View v) 
					{
						CheckBox cb=(CheckBox)v.findViewById(AppResources.IdRes.item_check);
						cb.setChecked(!cb.isChecked());

						TextView nameTextView=(TextView)v.findViewById(AppResources.IdRes.item_name);
						// Checking a row by tapping it (outside delete mode) also appends its name to
						// preSelectedItems; duplicates are removed later by addIfAbsent.
						if(cb.isChecked() && !deleteMode && preSelectedItems!=null && nameTextView!=null && nameTextView.getText()!=null)
						{
							preSelectedItems.add(nameTextView.getText().toString());
						}

					}
				});
			}
			else
			{
				// Single-select returns one String under the same key, where finishWithSelection
				// returns an ArrayList.
				parentContainer.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View v) 
					{
						Intent intent=new Intent();
						TextView nameTextView=(TextView)v.findViewById(AppResources.IdRes.item_name);
						String nameSelected=nameTextView.getText().toString();

						intent.putExtra(getString(AppResources.StringIds.selection_result_key), nameSelected);
						setResult(RESULT_OK, intent);
						finish();

					}
				});
			}

			parentContainer.setOnLongClickListener(new View.OnLongClickListener() 
			{

				@Override
				public boolean onLongClick(View v)
				{
					// Matches by name, ignoring case, and passes on the first match only.
					final String longClickedName=((TextView)v.findViewById(AppResources.IdRes.item_name)).getText().toString();

					for(int i=0; i<items.length; i++)
					{
						final NamedValue listItem= items[i];
						if(listItem.getName().equalsIgnoreCase(longClickedName))
						{
							onItemLongPress(listItem);
							break;
						}
					}

					// The long press is consumed, so no click (which picks the item) follows it.
					return true;
				}
			});

			CheckBox cb=(CheckBox)view.findViewById(AppResources.IdRes.item_check);

			if(deleteMode||multiSelectMode)
			{
				//show the check
				showButtonBar();
				cb.setVisibility(View.VISIBLE);
				cb.setTag(position);
				// A recycled row still carries the previous row's listener; it is cleared before
				// setChecked so that restoring the state does not write into another row's slot.
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(checkedStates[position]);

				cb.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						int currentPosition=(Integer) buttonView.getTag();
						checkedStates[currentPosition]=isChecked;
						// Unchecking also drops the name from preSelectedItems, so
						// finishWithSelection does not add it back.
						if(isChecked==false)
						{
							removeFromPreSelected(itemNames[currentPosition]);
						}


					}

					// Iterates over a copy because removing from a list during its own for-each
					// loop throws ConcurrentModificationException. Every match is removed,
					// ignoring case.
					private void removeFromPreSelected(String itemName) 
					{
						if(preSelectedItems!=null)
						{
							ArrayList<String> tempList=new ArrayList<String>();
							tempList.addAll(preSelectedItems);

							for(String item: tempList)
							{
								if(itemName.equalsIgnoreCase(item))
								{
									preSelectedItems.remove(item);
								}
							}
						}
					}
				});

			}
			else
			{
				cb.setVisibility(View.GONE);
			}


			return view;
		}

		/**
		 * Called for every row drawn; setting the same visibility and labels again has no further
		 * effect.
		 */
		private void showButtonBar()
		{
			buttonBar.setVisibility(View.VISIBLE);
			Button positiveButton=(Button)buttonBar.findViewById(AppResources.IdRes.positive_button);
			Button negativeButton=(Button)buttonBar.findViewById(AppResources.IdRes.negative_button);
			if(deleteMode)
			{
				positiveButton.setText("Delete");
				negativeButton.setText("Cancel");
			}
			else
			{
				positiveButton.setText("Done");
				negativeButton.setText("Clear All");
			}
		}
	}

	protected abstract void onAddClicked();

	protected abstract void onItemLongPress(final NamedValue item);

	protected abstract void onItemClicked(NamedValue item);

	protected abstract ListActivity getHostActivity();

}
