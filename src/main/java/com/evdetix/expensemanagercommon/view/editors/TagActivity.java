/*
 * Edits one tag, given as a name plus a group, and returns the result to the caller. Group names
 * from TagDao back the spinner. The tag and initial group come from intent extras on first launch
 * and from saved state after recreation. On save the tag is updated or created through TagDao, and
 * the group and name are returned with RESULT_OK. Cancel finishes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package com.evdetix.expensemanagercommon.view.editors;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.TagDao;
import com.evdetix.expensemanagercommon.model.NamedValue;

import java.util.ArrayList;
import java.util.Collections;

public class TagActivity extends SaveCancelActivity {		
	/**
	 * Each key serves as both an intent extra name and a saved-state key.
	 */
	public static final String SELECTED_TAG = "selectedTag";
	public static final String SELECTED_GROUP_NAME = "selectedGroupName";
	
	private NamedValue editedTag;
	private EditText nameInput;
	private Spinner groupSpinner;
	private ArrayList<String> groupNames;
	private ArrayAdapter<String> groupAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tag);
		
		nameInput = (EditText)findViewById(R.id.inputTagName);
		
		// This list is the adapter's backing list; selectGroup may add to it.
		groupNames = TagDao.getInstance().getGroupIds(this);		
		groupSpinner = (Spinner)findViewById(R.id.spinnerTagGroup);
				
		groupAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groupNames);
		groupSpinner.setAdapter(groupAdapter);
		
		String selectedGroupName = null;
		// Saved state takes precedence over the intent once the activity has been recreated.
		if (savedInstanceState == null) {
			editedTag = (NamedValue)this.getIntent().getSerializableExtra(SELECTED_TAG);
			selectedGroupName = this.getIntent().getStringExtra(SELECTED_GROUP_NAME);
		} else {
			editedTag = (NamedValue) savedInstanceState.getSerializable(SELECTED_TAG);
			selectedGroupName = savedInstanceState.getString(SELECTED_GROUP_NAME);
		}
		
		// A blank tag name is not copied into the field.
		if (editedTag != null && editedTag.getName().trim().length() > 0) {
			nameInput.setText(editedTag.getName());
		}
		
		selectGroup(selectedGroupName);
	}
	
	/**
	 * A group absent from the list is added and the list re-sorted before selection. For example,
	 * [Food, Travel] given "Home" becomes [Food, Home, Travel] and position 1 is selected. A null
	 * or blank name does nothing.
	 */
	private void selectGroup(String groupName) {
		if (groupName == null || groupName.trim().length() == 0) {
			return;
		}
		
		if (!groupNames.contains(groupName)) {
			groupNames.add(groupName);
			Collections.sort(groupNames);
			groupAdapter.notifyDataSetChanged();
		}
		
		for (int i = 0; i < groupSpinner.getCount(); i++) {
			String option = (String)groupSpinner.getItemAtPosition(i);
			if (option.equalsIgnoreCase(groupName)) {
				groupSpinner.setSelection(i);
				break;
			}
		}
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SELECTED_TAG, editedTag);
		// Stores the spinner's current item, not the incoming group, so a group changed by the
		// user survives recreation.
		outState.putString(SELECTED_GROUP_NAME, (String)groupSpinner.getSelectedItem());
	}
		
	@Override
	protected int getMenuResource() {
		return R.menu.edit_tag;
	}
	
	@Override
	protected void onSaveSelected() {
		String tagName = nameInput.getText().toString();
		String tagGroup = (String)groupSpinner.getSelectedItem();
		
		// An existing tag is changed in place and updated; otherwise a new NamedValue built from
		// the name and group is saved.
		if (this.editedTag != null) {			
			this.editedTag.setName(tagName);
			this.editedTag.setValue(tagGroup);
			TagDao.getInstance().updateTag(this.editedTag, this);
		} else {
			NamedValue tag = new NamedValue(tagName, tagGroup);
			TagDao.getInstance().saveTag(tag, this);
		}
		
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.txnGroup), tagGroup);
		intent.putExtra(getString(R.string.txnLabel), tagName);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	protected void onCancelSelected() {
		this.finish();
	}
}
