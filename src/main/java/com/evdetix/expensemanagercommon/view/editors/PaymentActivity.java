/*
 * Edits one payment for the selected job, either a new one or a stored one loaded by id from
 * PaymentDao. onCreate chooses the mode from the intent action, fills the form, and wires the
 * spinner, date button and date-picker listener. The date button's text is the single record of
 * the chosen date: the picker reads it, save parses it, and saved state copies it. currencyCode
 * and currencyRate are inherited fields that both modes and the currency dialog set. save
 * validates the fields and then creates or updates the Payment, while cancel compares the form
 * with the stored payment before deciding whether to ask for confirmation.
 */
package com.evdetix.expensemanagercommon.view.editors;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.DialogIds;
import com.evdetix.trial.TrialManager;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.PaymentDao;
import com.evdetix.expensemanagercommon.f.AddonIds;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.view.ConfirmDialogHelper;
import com.evdetix.expensemanagercommon.view.custom.MoneyTextWatcher;
import com.evdetix.expensemanagercommon.view.custom.TitledDatePickerDialog;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PaymentActivity extends AmountActivity {
	private Payment payment;
	private Button dateButton;
	private EditText amountInput;
	private EditText descriptionInput;
	private Spinner transactionTypeSpinner;
	/**
	 * Spinner options in display order; the selection listener indexes this same array by
	 * position, so the adapter and the lookup must keep sharing it.
	 */
	private String[] TRANSACTION_TYPES = { "CHK", "XFR", "DEP", "CASH" };
	/**
	 * Stays null until the spinner reports a selection; save refuses to store a payment while it
	 * is null.
	 */
	private String transactionType;
	
	/**
	 * Ids given to showDialog and dispatched in onCreateDialog; they must not clash with 50 or the
	 * DialogIds values handled there.
	 */
	private static final int DIALOG_DATE = 0;
	private static final int DIALOG_DISCARD = 1;
	
	private DatePickerDialog.OnDateSetListener dateSetListener;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.edit_entry);
		currencyButton = (Button)findViewById(R.id.buttonCurrency);
		
		dateButton = (Button) findViewById(R.id.buttonDate);
		amountInput = (EditText) findViewById(R.id.inputAmount);
		descriptionInput = (EditText) findViewById(R.id.inputDesc);
		
		transactionTypeSpinner = (Spinner) findViewById(R.id.spinnerTransactionType);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, TRANSACTION_TYPES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		transactionTypeSpinner.setAdapter(adapter);
		
		transactionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position,
					long id) {
				transactionType = TRANSACTION_TYPES[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				transactionType = null;
			}
		});
		
		String strDate;
		// The add action starts a blank form dated with the job's synced date; any other action is
		// treated as an edit and reads the paymentId extra, which defaults to -1 when absent.
		if (getIntent().getAction().equals(
				getString(R.string.action_add_payment))) {
			payment = null;
			strDate = Payment.dateFormat.format(Job.getSyncedDate(this));
			getActionBar().setTitle("Add Payments");
		} else {
			long paymentId = getIntent().getLongExtra(
					getString(R.string.paymentId), -1);
			try {
				payment = PaymentDao.getInstance().getPayment(paymentId,
						ListJobsActivity.selectedJob, this);
			} catch (ParseException pe) {
				// On a load failure the activity reports and finishes, and the return stops the
				// code below from reading the null payment.
				CrashReporter.getInstance().reportException(
						this,
						"Failed to retrieve Payment(" + paymentId
								+ ") from the database.", pe);
				this.finish();
				return;
			}
			
			strDate = payment.formatDate();
			amountInput.setText(payment.getFormattedAmount());
			descriptionInput.setText(payment.getDescription());
			
			// Matched without regard to case against the spinner options; a label with no match
			// leaves the default selection.
			selectTransactionType(payment.getLabel());
			currencyCode = payment.getCurrency();
			// currencyRate is the stored rate; the typed amount lives only in amountInput.
			currencyRate = payment.getRate();
			
			getActionBar().setTitle("Edit Payments");
		}
	
		// Attached after the stored amount is written, so that initial text does not pass through
		// the watcher.
		amountInput.addTextChangedListener(new MoneyTextWatcher(amountInput));
		currencyButton.setText(Currency.getCodeToName().get(currencyCode));
		
		TrialManager.getInstance(AddonIds.resolveAddonId(this)).showTrialStatus(this);
		
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE);
			}
		});
		dateButton.setText(strDate);
		
		// Besides showing the date, each pick goes to Job.saveSyncDate, the counterpart of the
		// getSyncedDate call that the add branch uses for its starting date.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker aView, int aYear, int aMonth, int aDay) {
				// DatePicker and GregorianCalendar both count months from zero, so aMonth is
				// passed on unchanged.
				GregorianCalendar cal = new GregorianCalendar(aYear, aMonth, aDay);
				Job.saveSyncDate(cal.getTime(),PaymentActivity.this);					
				dateButton.setText(Payment.dateFormat.format(cal.getTime()));
			}
		};
		
		amountInput.requestFocus();		
	}
	
	/**
	 * Scans the spinner linearly; a null type or a type with no match leaves the selection as it
	 * was.
	 */
	private void selectTransactionType(String type) {
		if (type == null) {
			return;
		}
		
		for (int index = 0; index < transactionTypeSpinner.getCount(); index++) {
			if (type.equalsIgnoreCase((String)transactionTypeSpinner.getItemAtPosition(index))) {
				transactionTypeSpinner.setSelection(index);
				break;
			}
		}
	}
	
	public void pickCurrencyForPayment(View v) {
		// 50 is the id that onCreateDialog maps to the inherited currency dialog.
		showDialog(50);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
       // The date and currency name are saved as display text and written back to the buttons on
       // restore.
       outState.putString(getString(R.string.currencyName), currencyButton.getText().toString());
       outState.putString(getString(R.string.currency), currencyCode);
       outState.putDouble(getString(R.string.currencyRate), currencyRate);       
       outState.putString(getString(R.string.txnType), transactionType);
       outState.putString(getString(R.string.paymentDate), dateButton.getText().toString());
       super.onSaveInstanceState(outState);
    }
     
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState); 
      String currencyName = savedInstanceState.getString(getString(R.string.currencyName));
      currencyCode = savedInstanceState.getString(getString(R.string.currency));
  	  currencyRate = savedInstanceState.getDouble(getString(R.string.currencyRate));
  	  transactionType = savedInstanceState.getString(getString(R.string.txnType));
  	  // transactionType is assigned directly here, because the spinner listener is not relied on
  	  // to have fired yet.
  	  selectTransactionType(transactionType);
  	  String strDate = savedInstanceState.getString(getString(R.string.paymentDate));
      dateButton.setText(strDate);
      currencyButton.setText(currencyName);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case 50:
			dialog = buildCurrencyDialog();
			break;
		case DIALOG_DATE:
			Calendar cal;
			try {
				// Opens the picker on the date shown on the button; text that does not parse falls
				// back to today.
				Date currentDate = Payment.dateFormat.parse(dateButton.getText().toString());
				cal = Calendar.getInstance();
				cal.setTime(currentDate);
			} catch (ParseException pe) {
				cal = Calendar.getInstance();
			}
			dialog = new TitledDatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR),					
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		case DIALOG_DISCARD:
			dialog = ConfirmDialogHelper.createConfirmDialog(this, "If you continue, you will lose all your changes.", "finish");
			break;
		case DialogIds.ERROR_DIALOG:
			dialog = CrashReporter.getInstance().createErrorDialog(this);
			break;
		case DialogIds.DISK_FULL_DIALOG:
			dialog = CrashReporter.getInstance().createDiskFullDialog(this);
			break;
		default:
			dialog = null;
		}

		return dialog;
	}
	
	@Override
	protected void save() {
		// Accepts a comma decimal separator, so "12,50" becomes "12.50" and then 12.5.
		String amountStr = amountInput.getText().toString().replace(',', '.');
		String dateStr = dateButton.getText().toString();
		String desc = descriptionInput.getText().toString();
		
		try {			
			// Text such as "abc" throws NumberFormatException, which is caught below; "0" and "-3"
			// fail the check and only show a toast.
			if (amountStr != null && amountStr.length() > 0 &&
				Double.valueOf(amountStr) > 0) {				
				if (transactionType != null) {				
					// A null payment means add mode, so a new Payment is built for
					// ListJobsActivity.selectedJob; otherwise the loaded object is updated in
					// place and saved again.
					if (payment == null) {
						payment = new Payment(ListJobsActivity.selectedJob,
												dateStr, Double.valueOf(amountStr),
												transactionType, desc,
												currencyCode, currencyRate);
						payment.save(this);
					} else {
						payment.update(dateStr, Double.valueOf(amountStr), transactionType, desc, currencyCode, currencyRate);
						payment.save(this);
					}
					
					Toast.makeText(this, "Successful Save!", Toast.LENGTH_LONG).show();
					// The screen closes only after a successful save; every failure path leaves it
					// open with the input intact.
					this.finish();
				} else {
					Toast.makeText(this, "Please select a transaction type.", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "Amount must be greater than zero.", Toast.LENGTH_LONG).show();
			}
			
		} catch (ParseException | NumberFormatException pe) {
			// A ParseException here comes from building or updating the Payment with the date
			// text; the error is reported and the form stays open.
			CrashReporter.getInstance().reportException(this, "Unable to save Payment.", pe);
		}
	}
	
	@Override
	protected void cancel() {
		boolean discardChanges = true;
		
		// In add mode any cancel asks for confirmation, even if the form is untouched.
		if (this.payment == null) {
			discardChanges = true;
		} else {
			String amountStr = amountInput.getText().toString().replace(',', '.');
			String dateStr = dateButton.getText().toString();
			String desc = descriptionInput.getText().toString();
			discardChanges = false;
			
			// Ask for confirmation only when the edited values differ from the stored payment
			try {			
				Payment potentialPayment = new Payment(ListJobsActivity.selectedJob,
						dateStr, Double.valueOf(amountStr),
						transactionType, desc, 
						currencyCode, currencyRate);
				// The candidate takes the stored id so that both objects carry the same id when
				// they are compared.
				potentialPayment.setId(payment.getId());
				// Equal values finish the activity at once; any difference opens the discard
				// dialog.
				discardChanges = payment.equals(potentialPayment) ? false : true;				
			} catch (Exception e) {
				// Fields that no longer make a payment, such as a cleared amount, are edits too.
				discardChanges = true;
			}
		}
		
		if (discardChanges) {
			showDialog(DIALOG_DISCARD);
		} else {
			this.finish();
		}
	}
}
