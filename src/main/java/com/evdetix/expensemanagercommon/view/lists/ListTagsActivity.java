package com.evdetix.expensemanagercommon.view.lists;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.evdetix.expensemanagercommon.database.TagDao;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.view.SimpleListManagerActivity;
import com.evdetix.expensemanagercommon.view.editors.TagActivity;

import java.util.Collection;

/**
 * Picks, adds, renames and deletes the tags of one group (TagDao's Expense, Merchant, Time or
 * Mileage). Adding and renaming go through TagActivity.
 */
public class ListTagsActivity extends SimpleListManagerActivity
{
	public static final String TAG_GROUP_KEY = "tagGroupPrefKey";

	private String group;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// group is read before super.onCreate, which loads the items.
		group = getIntent().getStringExtra(TAG_GROUP_KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Collection<NamedValue> getItems()
	{
		// Only the map's values are listed.
		return TagDao.getInstance().getTagsByGroup(group, this).values();
	}

	@Override
	protected void deleteItem(NamedValue item)
	{
		TagDao.getInstance().deleteTag(item, this);
	}

	@Override
	protected void onAddClicked()
	{
		// Adding is a long press on no tag: TagActivity gets a null tag together with this group.
		onItemLongPress(null);
	}

	/** Opens TagActivity on the tag, or on a new tag in this group when item is null. */
	@Override
	protected void onItemLongPress(NamedValue item)
	{
		Intent intent = new Intent(this, TagActivity.class);
		intent.putExtra(TagActivity.SELECTED_TAG, item);
		intent.putExtra(TagActivity.SELECTED_GROUP_NAME, group);
		startActivity(intent);
	}

	@Override
	protected void onItemClicked(NamedValue item)
	{
		// A click saves a new NamedValue made of the tag's name and this group.
		TagDao.getInstance().saveTag(new NamedValue(item.getName(), group), this);
	}

	@Override
	protected ListActivity getHostActivity()
	{
		return this;
	}
}
