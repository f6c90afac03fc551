package com.evdetix.expensemanagercommon.view.editors;

import com.evdetix.expensemanagercommon.AppResources.MenuRes;

/**
 * Base editor for entries that belong to a job; pressing back saves the entry.
 */
public abstract class JobPrimaryEditorActivity extends SaveCancelActivity {
	
    /**
     * Performs the logic to save the attributes of the entity being persisted.
     */
    protected abstract void save();

	@Override
	protected int getMenuResource() {
		return MenuRes.save_cancel;
	}

	@Override
	protected void onSaveSelected() {
		save();
	}
	
    @Override
    public void onBackPressed() {
        // Back never leaves without saving; a failed validation keeps the user on the screen.
        save();
    }
}
