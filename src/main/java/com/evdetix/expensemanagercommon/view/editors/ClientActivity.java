package com.evdetix.expensemanagercommon.view.editors;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.trial.FeatureFlags;

/**
 * Provides an activity for the user to add a client, or edit the one whose id the open action
 * carries: its name and, with feature two, its hourly rate, work order prefix and time increment.
 */
public class ClientActivity extends SaveCancelActivity {

	private Project client;

	private EditText nameEditText;
	private EditText rateEditText;
	private EditText prefixEditText;
	private EditText incrementEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_client);

		nameEditText = (EditText)findViewById(IdRes.client_name_field);
		rateEditText = (EditText)findViewById(IdRes.client_rate_field);
		prefixEditText = (EditText)findViewById(IdRes.client_prefix_field);
		incrementEditText = (EditText)findViewById(IdRes.client_increment_field);

		// The rate, prefix and increment belong to time tracking, as in the client list.
		if (!FeatureFlags.isFeatureTwoUnlocked(this)) {
			findViewById(IdRes.client_features_layout).setVisibility(View.GONE);
		}

		if (getIntent().getAction().equals(getString(StringIds.open_client_action))) {
			try {
				// The id is -1 when the extra is missing.
				client = ClientDao.getInstance().find(
						getIntent().getLongExtra(getString(StringIds.client_id_extra), -1), false, this);
			} catch (Exception e) {
				// If the lookup fails, client stays null and the screen acts as Add Client.
				CrashReporter.getInstance().reportException(this, "Failed to retrieve the client.", e);
			}
		}

		// A new client starts from the values of the default client.
		Project shown = client != null ? client : Project.createDefault();
		// Only an existing client fills the name, so a new client needs a typed one before it can
		// be saved.
		if (client != null) {
			nameEditText.setText(client.getName());
		}
		rateEditText.setText(shown.formatRate());
		prefixEditText.setText(shown.getPrefix());
		incrementEditText.setText(String.valueOf(shown.getIncrementMinutes()));
		getActionBar().setTitle(client != null ? "Edit Client" : "Add Client");
	}

	/**
	 * Validates the input and saves the client through ClientDao, which inserts a new one.
	 */
	@Override
	protected void onSaveSelected() {
		// Trimmed, so a name of only spaces counts as empty.
		String name = nameEditText.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "Each client must have a name.  Please enter a name and save again.",
					Toast.LENGTH_LONG).show();
			return;
		}
		// An existing client is changed in place and saved as that same object.
		Project edited = client != null ? client : new Project();
		try {
			edited.setFromText(name, rateEditText.getText().toString(), prefixEditText.getText().toString().trim(),
					incrementEditText.getText().toString().trim());
			ClientDao.getInstance().save(edited, this);
			finish();
		} catch (NumberFormatException e) {
			Toast.makeText(this, "The rate and the increment must be numbers.", Toast.LENGTH_LONG).show();
		} catch (SQLiteConstraintException e) {
			Toast.makeText(this, "A client by that name already exists.  Please change the name and save again.",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			CrashReporter.getInstance().reportException(this, "Failed to save Client(" + name + ").", e);
		}
	}

	@Override
	protected void onCancelSelected() {
		finish();
	}

	@Override
	protected int getMenuResource() {
		return MenuRes.save_cancel;
	}
}
