/*
 * Manages one client's list of named extras through the hooks of SimpleListManagerActivity. The
 * list reads its items from TimeExtraDao's extras map for the client's id. A tap adds the tapped
 * name as an extra for the client. Adding or editing goes through one text-entry dialog whose mode
 * depends on editingItem. An edit is stored by deleting the old name and adding the new one, then
 * refreshing the list.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.TimeExtraDao;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.SimpleListManagerActivity;

import java.util.Collection;

public class ListExtraStuffActivity extends SimpleListManagerActivity
{
	private static final int DIALOG_EDIT_ITEM = 0;

	private Project client;
	private NamedValue editingItem;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The client is read before super.onCreate, so it is already set if the base class calls
		// getItems or other hooks during creation.
		client = (Project) getIntent().getSerializableExtra(
				getString(AppResources.StringIds.client_extra));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case DIALOG_EDIT_ITEM:
				dialog = buildEditItemDialog();
				break;

			default:
				// Any other dialog id goes to the base class.
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected Collection<NamedValue> getItems()
	{
		// Only the map's values are used; its keys are not needed here.
		return TimeExtraDao.getInstance().getExtrasMap(client.getId(), this).values();
	}

	@Override
	protected void deleteItem(NamedValue item)
	{
		// Extras are deleted by name for this client.
		TimeExtraDao.getInstance().deleteExtra(client, item.getName(), this);
	}

	@Override
	protected void onAddClicked()
	{
		// A null editingItem puts the dialog in add mode, with an empty field and an "Add" button.
		editingItem = null;
		// A dialog cancelled with back is still cached, so it is rebuilt for this mode.
		removeDialog(DIALOG_EDIT_ITEM);
		showDialog(DIALOG_EDIT_ITEM);
	}

	@Override
	protected void onItemLongPress(NamedValue item)
	{
		if (item != null)
		{
			// The first entry in items whose name matches, ignoring case, becomes the item being
			// edited.
			for (int index = 0; index < items.length; index++)
			{
				if (item.getName().equalsIgnoreCase(items[index].getName()))
				{
					editingItem = items[index];
					break;
				}
			}

			removeDialog(DIALOG_EDIT_ITEM);
			showDialog(DIALOG_EDIT_ITEM);
		}
	}

	@Override
	protected void onItemClicked(NamedValue item)
	{
		// The edit dialog reuses this method to store new and renamed entries.
		TimeExtraDao.getInstance().addExtra(item.getName(), client.getId(), this);
	}

	@Override
	protected ListActivity getHostActivity()
	{
		return this;
	}

	private Dialog buildEditItemDialog()
	{
		final LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		final View textEntryView = factory.inflate(AppResources.LayoutRes.text_entry_dialog,
				(ViewGroup) findViewById(AppResources.IdRes.text_entry_root));

		// For example, an itemName of "Extra" gives "Create New Extra"; in edit mode the text
		// becomes "Edit" and the field is pre-filled.
		String message = "Create New " + itemName;
		String actionTitle = "Add";

		if (editingItem != null)
		{
			message = "Edit";
			actionTitle = "Modify";
			final EditText entryText = (EditText) textEntryView.findViewById(AppResources.IdRes.entry_text);
			entryText.setText(editingItem.getName());
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView).setMessage(message)
				.setCancelable(true)
				.setPositiveButton(actionTitle, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						// Positive button: add or modify the entry
						final EditText entryText = (EditText) ((AlertDialog) dialog)
								.findViewById(AppResources.IdRes.entry_text);
						final String entryValue = entryText.getText().toString();

						// Blank or whitespace-only input saves nothing, but the dialog is still
						// removed below.
						if (entryValue.trim().length() > 0)
						{
							// Only the first character is upper-cased, and the untrimmed text is
							// used: "mileage fee" becomes "Mileage fee".
							final String capitalValue = entryValue.substring(0, 1).toUpperCase()
									+ entryValue.substring(1);

							if (editingItem != null)
							{
								// A rename is stored as a delete of the old name followed by an
								// add of the new one.
								deleteItem(editingItem);
							}

							onItemClicked(new NamedValue(capitalValue));
							refreshList();
						}
						// The dialog is removed so the next open rebuilds it for its own mode.
						removeDialog(DIALOG_EDIT_ITEM);
					}
				});

		return builder.create();
	}
}
