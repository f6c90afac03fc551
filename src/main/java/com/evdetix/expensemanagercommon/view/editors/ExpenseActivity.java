/*
 * Edits one expense. On create it either starts a blank expense for the selected job, with date
 * and payment type taken from stored values, or loads an existing expense by id and fills the form
 * from it. Tag, merchant, attachment and camera results return through onActivityResult. The date,
 * payment, currency and confirmation pickers are managed dialogs built in onCreateDialog. The
 * receipt is tracked as two file names, the one stored with the expense and one added in this
 * session, and display, save, cancel and delete all work from that pair. Saving validates the
 * form, writes the expense, deletes a replaced stored receipt file and finishes.
 */
package com.evdetix.expensemanagercommon.view.editors;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.DialogIds;
import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.view.ConfirmDialogHelper;
import com.evdetix.expensemanagercommon.view.custom.MoneyTextWatcher;
import com.evdetix.expensemanagercommon.view.custom.TitledDatePickerDialog;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ExpenseActivity extends AmountActivity {
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private static final int REQUEST_ATTACHMENT = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_MERCHANT = 2;
    private static final int REQUEST_TAG = 3;
    /**
     * Goes to requestPermissions and comes back in onRequestPermissionsResult, a separate channel
     * from activity results, so sharing 0 with REQUEST_ATTACHMENT does not clash.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0;
    /**
     * Ids for showDialog and onCreateDialog, which also receives the crash reporter's dialog ids
     * and 50 for the currency picker.
     */
    private static final int DIALOG_CANCEL = 0;
    private static final int DIALOG_DATE = 1;
    private static final int DIALOG_DELETE_RECEIPT = 2;
    private static final int DIALOG_PAYMENT = 3;

    private Expense expense;
    private Button dateButton;
    private ImageView receiptImage;
    private ImageView receiptIcon;
    private ImageButton paymentImage;
    private Button tagButton;
    private Button merchantButton;
    private String paymentType;
    private OnDateSetListener dateSetListener;
    /**
     * In this class it is assigned only on the new-expense path of onCreate, so when editing it
     * keeps false and save does not record the last payment.
     */
    protected boolean defaultPaymentEnabled;

    /**
     * Receipt file name added during this session, by attachment or camera; it takes precedence
     * over savedReceiptName and is deleted if the user cancels.
     */
    private String newReceiptName;
    /**
     * Receipt file name stored with the expense when it was loaded; save deletes this file if the
     * current receipt no longer matches it.
     */
    private String savedReceiptName;

    /**
     * Static so that code outside this instance can record a camera failure here; takePicture
     * clears it before each launch, and a canceled camera result reports it if it is set.
     */
    public static ReportedError cameraError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.expenseActivity);
        currencyButton = (Button) findViewById(AppResources.IdRes.currencyButton);

        this.dateButton = (Button) findViewById(AppResources.IdRes.dateButton);
        this.dateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(DIALOG_DATE);
            }
        });

        receiptIcon = (ImageView)findViewById(AppResources.IdRes.receiptIcon);
        receiptIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewReceipt();
            }
        });

        receiptIcon.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (currentReceiptName() == null) {
                    Toast.makeText(ExpenseActivity.this, "No receipt exists to delete.", Toast.LENGTH_LONG).show();
                } else {
                    showDialog(DIALOG_DELETE_RECEIPT);
                }
                return true;
            }
        });


        this.receiptImage = (ImageView)findViewById(AppResources.IdRes.receiptImage);
        receiptImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewReceipt();
            }
        });

        receiptImage.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (currentReceiptName() == null) {
                    Toast.makeText(ExpenseActivity.this, "No receipt exists to delete.", Toast.LENGTH_LONG).show();
                } else {
                    showDialog(DIALOG_DELETE_RECEIPT);
                }
                return true;
            }
        });

        this.tagButton = (Button)findViewById(AppResources.IdRes.tagButton);
        this.paymentImage = (ImageButton)findViewById(AppResources.IdRes.paymentImage);
        this.merchantButton = (Button)findViewById(AppResources.IdRes.merchantButton);
        EditText amountEditText = (EditText)findViewById(AppResources.IdRes.amountEdit);

        String dateString;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // The intent action picks the mode: the new-expense action starts blank, and any other
        // action loads the expense whose id is in the extras.
        if (getIntent().getAction().equals(getString(AppResources.StringIds.actionNewExpense))) {
            this.expense = null;

            this.newReceiptName = null;
            this.savedReceiptName = null;

            // New expenses start on the date from Job.getSyncedDate, the same store the date
            // picker's listener writes to through Job.saveSyncDate.
            dateString = Expense.dateFormat.format(Job.getSyncedDate(this));

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            this.defaultPaymentEnabled = preferences.getBoolean(getString(AppResources.StringIds.prefDefaultPaymentEnabled), true);
            if (defaultPaymentEnabled) {
                // An empty or blank stored last payment falls back to the default label, as does
                // turning the preference off.
                paymentType = preferences.getString(getString(AppResources.StringIds.prefLastPayment), "");

                if (paymentType == null || paymentType.trim().length() == 0) {
                    paymentType = getString(AppResources.StringIds.defaultPaymentType);
                }
            } else {
                paymentType = getString(AppResources.StringIds.defaultPaymentType);
            }

            receiptImage.setVisibility(View.GONE);
            receiptIcon.setVisibility(View.GONE);

        } else {
            // Defaults to -1 when the extra is absent; the lookup is also scoped to
            // ListJobsActivity.selectedJob.
            long expenseId = getIntent().getLongExtra(getString(AppResources.StringIds.extraExpenseId), -1);
            try {
                // If this throws, finish() is called and the fields are left unfilled, as the
                // expense is null.
                this.expense = ExpenseDao.getInstance().getExpense(expenseId, ListJobsActivity.selectedJob, this);
            } catch (ParseException e) {
                CrashReporter.getInstance().reportException(this, "Failed to retrieve Expense(" + expenseId + ") from the database.", e);
                finish();
                return;
            }

            this.newReceiptName = null;
            this.savedReceiptName = expense.getAttachmentName();

            dateString = expense.formatDate();
            amountEditText.setText(expense.getFormattedAmount());
            this.tagButton.setText(expense.getTag());
            this.merchantButton.setText(expense.getMerchant());

            EditText descriptionEdit = (EditText) findViewById(AppResources.IdRes.notesEdit);
            descriptionEdit.setText(expense.getDescription());

            paymentType = expense.getPaymentMethod();

            // currencyCode and currencyRate are fields of the superclass, which the currency
            // button and save read back.
            currencyCode = expense.getCurrency();
            currencyRate = expense.getRate();

            // The icon is chosen first so that, if the stored receipt is not an image, the icon
            // shown already matches its type.
            updateReceiptIcon();
            refreshReceiptVisibility();
        }

        amountEditText.addTextChangedListener(new MoneyTextWatcher(amountEditText));

        // The code-to-name map is loaded lazily the first time it is needed, before the lookup
        // below.
        if (Currency.getCodeToName() == null) {
            Currency.load(this);
        }

        CharSequence currencyName = Currency.getCodeToName().get(currencyCode);
        currencyButton.setText(currencyName);

        // The payment label is turned into its drawable through Expense.resIdForLabel, here and
        // wherever paymentType changes.
        this.paymentImage.setImageResource(Expense.resIdForLabel(paymentType, this));
        refreshReceiptImage();

        this.dateButton.setText(dateString);
        this.dateSetListener = new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                // Besides showing the picked date, it passes it to Job.saveSyncDate, where new
                // expenses read their starting date.
                Job.saveSyncDate(cal.getTime(), ExpenseActivity.this);
                dateButton.setText(Expense.dateFormat.format(cal.getTime()));
            }
        };

        amountEditText.requestFocus();
    }

    /**
     * An image receipt shows the thumbnail, any other file type shows the type icon, and having no
     * receipt hides both.
     */
    private void refreshReceiptVisibility() {
        if (currentReceiptName() == null) {
            receiptImage.setVisibility(View.GONE);
            receiptIcon.setVisibility(View.GONE);
        } else if (FileUtils.isImage(currentReceiptName())) {
            receiptImage.setVisibility(View.VISIBLE);
            receiptIcon.setVisibility(View.GONE);
        } else {
            receiptImage.setVisibility(View.GONE);
            receiptIcon.setVisibility(View.VISIBLE);
        }
    }

    private void viewReceipt() {
        if (currentReceiptName() == null) {
            Toast.makeText(ExpenseActivity.this, "No receipt image to display.", Toast.LENGTH_SHORT).show();
        } else {
            // Receipts are stored by bare file name relative to the app's external files
            // directory, so every lookup rebuilds the path this way.
            File file = new File(FileUtils.getExternalFilesDir(getApplicationContext()), currentReceiptName());
            if (file.exists()) {
                try {
                    openAttachment(file);
                } catch (MalformedURLException e) {
                    Toast.makeText(ExpenseActivity.this, "Unable to display attachment.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ExpenseActivity.this, "No receipt image to display.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openAttachment(File file) throws MalformedURLException {
        // The MIME type comes from the file's extension, read from its file URL.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority is the package name plus ".attachmentprovider", so that a content URI can
        // be handed to other apps instead of a raw file path.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".attachmentprovider", file);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The read grant lets the chosen viewer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ExpenseActivity.this, "No application available to view attachment.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefers the receipt added this session over the one stored with the expense; it is null only
     * when neither exists.
     */
    private String currentReceiptName() {
        return newReceiptName == null ? savedReceiptName : newReceiptName;
    }

    private void refreshReceiptImage() {
        refreshReceiptVisibility();

        if (currentReceiptName() != null) {
            File file = new File(FileUtils.getExternalFilesDir(getApplicationContext()), currentReceiptName());
            // Only image receipts that exist on disk are decoded; other types keep the type icon
            // set by updateReceiptIcon.
            if (file.exists() && FileUtils.isImage(currentReceiptName())) {
                Bitmap bitmap = decodeScaledBitmap(file);
                receiptImage.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap decodeScaledBitmap(File file) {
        // Two streams are opened, one for reading the size only and one for the real decode.
        try (FileInputStream boundsStream = new FileInputStream(file);
                FileInputStream imageStream = new FileInputStream(file)) {
            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);

            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            int widthTmp=options.outWidth, heightTmp=options.outHeight;
            int scaleWidth=1;
            int scaleHeight=1;

            // Both ratios divide the screen side by the larger image side and round to the nearest
            // power of two, and the smaller factor wins. For a 4000x3000 image on a 1080x1920
            // screen, 1080/4000=0.27 gives log base 0.5 of about 1.89, rounding to 2, so 4;
            // 1920/4000=0.48 gives about 1.06, rounding to 1, so 2; inSampleSize is then 2 and the
            // bitmap decodes at 2000x1500.
            if (heightTmp > screenHeight || widthTmp > screenWidth) {
                int max = Math.max(heightTmp, widthTmp);
                double ratioWidth = screenWidth / (double)max;
                scaleWidth=(int)Math.pow(2, (int)Math.round(Math.log(ratioWidth)/Math.log(0.5)));
                double ratioHeight = screenHeight / (double)max;
                scaleHeight=(int)Math.pow(2, (int)Math.round(Math.log(ratioHeight)/Math.log(0.5)));
            }
            // A fresh Options object is used so that inJustDecodeBounds is no longer set for the
            // real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize=Math.min(scaleWidth, scaleHeight);
            options.inPurgeable=true;
            options.inInputShareable=true;
            return BitmapFactory.decodeStream(imageStream, null, options);
        } catch (IOException e) {
        }

        // Reached after an IOException, in which case the receipt image view is set to a null
        // bitmap.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a receipt name set there by a camera result is
        // displayed here.
        refreshReceiptImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Button texts are stored by hand because buttons do not keep their text across recreation
        // the way the EditTexts do through super.
        outState.putString(getString(AppResources.StringIds.keyCurrencyName), this.currencyButton.getText().toString());
        outState.putString(getString(AppResources.StringIds.keyCurrencyCode), this.currencyCode);
        // The rate is stored under the keyAmount key and read back under the same key in
        // onRestoreInstanceState.
        outState.putDouble(getString(AppResources.StringIds.keyAmount), this.currencyRate);
        outState.putString(getString(AppResources.StringIds.keyPaymentType), this.paymentType);
        outState.putString(getString(AppResources.StringIds.keyTag), this.tagButton.getText().toString());
        outState.putString(getString(AppResources.StringIds.keyMerchant), this.merchantButton.getText().toString());
        outState.putString(getString(AppResources.StringIds.keyDate), this.dateButton.getText().toString());
        // Both receipt names are kept, so the cleanup rules in save, cancel and delete still hold
        // after recreation.
        outState.putString(getString(AppResources.StringIds.keyNewReceipt), this.newReceiptName);
        outState.putString(getString(AppResources.StringIds.keySavedReceipt), this.savedReceiptName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String currencyName = savedInstanceState.getString(getString(AppResources.StringIds.keyCurrencyName));
        this.currencyCode = savedInstanceState.getString(getString(AppResources.StringIds.keyCurrencyCode));
        this.currencyRate = savedInstanceState.getDouble(getString(AppResources.StringIds.keyAmount));
        this.paymentType = savedInstanceState.getString(getString(AppResources.StringIds.keyPaymentType));
        this.dateButton.setText(savedInstanceState.getString(getString(AppResources.StringIds.keyDate)));
        this.currencyButton.setText(currencyName);
        this.tagButton.setText(savedInstanceState.getString(getString(AppResources.StringIds.keyTag)));
        this.merchantButton.setText(savedInstanceState.getString(getString(AppResources.StringIds.keyMerchant)));
        this.paymentImage.setImageResource(Expense.resIdForLabel(paymentType, this));
        this.newReceiptName = savedInstanceState.getString(getString(AppResources.StringIds.keyNewReceipt));
        this.savedReceiptName = savedInstanceState.getString(getString(AppResources.StringIds.keySavedReceipt));
        refreshReceiptImage();
        updateReceiptIcon();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DialogIds.ERROR_DIALOG:
                return CrashReporter.getInstance().createErrorDialog(this);
            case DialogIds.DISK_FULL_DIALOG:
                return CrashReporter.getInstance().createDiskFullDialog(this);
            case DIALOG_DATE:
                Calendar cal;

                try {
                    Date date = Expense.dateFormat.parse(dateButton.getText().toString());
                    cal = Calendar.getInstance();
                    cal.setTime(date);
                } catch (ParseException e) {
                    cal = Calendar.getInstance();
                }

                return new TitledDatePickerDialog(this, dateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
            case 50: // currency picker dialog
                return buildCurrencyDialog();
            case DIALOG_DELETE_RECEIPT:
                // The last argument matches the public method deleteReceipt below; the receipt
                // file is removed immediately, not at save.
                return ConfirmDialogHelper.createConfirmDialog(this,  "If you continue, this receipt will be deleted regardless of whether or not expense changes are saved.", "deleteReceipt");
            case DIALOG_PAYMENT:
                return createPaymentMethodDialog();
            case DIALOG_CANCEL:
                // The last argument matches the public method closeFromCancel below.
                return ConfirmDialogHelper.createConfirmDialog(this,  "If you continue, you will lose all your changes.", "closeFromCancel");
        }

        return null;
    }

    /**
     * Deletes the current receipt's file and then clears whichever name pointed to it:
     * savedReceiptName if it matches, otherwise newReceiptName.
     */
    public void deleteReceipt() {
        deleteReceiptFile(currentReceiptName());
        if (savedReceiptName != null && savedReceiptName.equals(currentReceiptName())) {
            savedReceiptName = null;
        } else {
            newReceiptName = null;
        }

        refreshReceiptImage();
    }

    @Override
    protected void save() {
        EditText amountEditText = (EditText)findViewById(AppResources.IdRes.amountEdit);
        // A decimal comma is turned into a point before parsing, so "12,50" is read as 12.50.
        String amountString = amountEditText.getText().toString().replace(',', '.');
        String date = ((Button)findViewById(AppResources.IdRes.dateButton)).getText().toString();
        String tag = ((Button)findViewById(AppResources.IdRes.tagButton)).getText().toString();
        String merchant = ((Button)findViewById(AppResources.IdRes.merchantButton)).getText().toString();
        EditText otherEditText = (EditText)findViewById(AppResources.IdRes.notesEdit);
        String notes = otherEditText.getText().toString();

        try {
            if (amountString == null || amountString.length() <= 0) {
                Toast.makeText(this, "An amount must be specified.", Toast.LENGTH_LONG).show();
            } else if (getString(AppResources.StringIds.noTagSelected).equals(tag)) {
                Toast.makeText(this, "Please select a tag.", Toast.LENGTH_LONG).show();
            } else {
                // The first save creates the expense from the amount string and keeps it, so later
                // saves in the same session update it through initialize with the parsed double.
                if (expense == null) {
                    expense = new Expense(ListJobsActivity.selectedJob, paymentType, amountString, date, tag, merchant, notes, currentReceiptName(), currencyCode, currencyRate);
                    expense.save(this);
                } else {
                    expense.initialize(paymentType, Double.parseDouble(amountString), date, tag, merchant, notes, currentReceiptName(), currencyCode, currencyRate);
                    expense.save(this);
                }

                Toast.makeText(this, "Successful Save!", Toast.LENGTH_LONG).show();

                // Runs only after a successful save: a stored receipt that was replaced or removed
                // is deleted, so its file does not outlive the change.
                if (savedReceiptName != null && !savedReceiptName.equals(currentReceiptName())) {
                    deleteReceiptFile(savedReceiptName);
                }

                if (defaultPaymentEnabled) {
                    SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    preferenceEditor.putString(getString(AppResources.StringIds.prefLastPayment), paymentType);
                    preferenceEditor.commit();
                }

                finish();
            }
        } catch (ParseException | NumberFormatException e) {
            CrashReporter.getInstance().reportException(this, "Unable to save Expense.", e);
        }
    }

    /**
     * Takes a bare name relative to the external files directory; null and missing files are
     * ignored.
     */
    private void deleteReceiptFile(String receiptName) {
        if (receiptName != null) {
            File file = new File(FileUtils.getExternalFilesDir(getApplicationContext()), receiptName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    protected void cancel() {
        // New expenses always ask before discarding. Existing ones ask only if the form differs
        // from the loaded expense.
        boolean confirm = true;
        if (expense != null) {
            EditText amountEditText = (EditText)findViewById(AppResources.IdRes.amountEdit);
            String amountString = amountEditText.getText().toString();
            String date = ((Button)findViewById(AppResources.IdRes.dateButton)).getText().toString();
            String tag = ((Button)findViewById(AppResources.IdRes.tagButton)).getText().toString();
            String merchant = ((Button)findViewById(AppResources.IdRes.merchantButton)).getText().toString();
            EditText otherEditText = (EditText)findViewById(AppResources.IdRes.notesEdit);
            String notes = otherEditText.getText().toString();

            // Set false before the try, so if the comparison expense cannot be built the activity
            // closes without asking.
            confirm = false;
            try {
                // The comparison copy gets the loaded expense's id so that equals compares only
                // the edited fields. Unlike save, the amount string here is used without replacing
                // a comma.
                Expense newExpense = new Expense(ListJobsActivity.selectedJob, paymentType, amountString, date, tag, merchant, notes, currentReceiptName(), currencyCode, currencyRate);
                newExpense.setId(expense.getId());
                confirm = !expense.equals(newExpense);
            } catch (ParseException e) {
            }
        }

        if (confirm) {
            showDialog(DIALOG_CANCEL);
        } else {
            finish();
        }
    }

    private boolean checkCameraPermission() {
        // Returns false whenever permission is missing. It either explains through a toast or asks
        // the system, and in the second case a grant comes back through
        // onRequestPermissionsResult, which calls takePicture again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this,  "Camera permission is required to take pictures of receipts.  Please grant permission in System Settings.", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
        }
    }

    public void takePicture() {
        PackageManager packageManager = getPackageManager();
        // FEATURE_CAMERA is checked before permission, so devices without a camera get a message
        // instead of a permission prompt.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            if (checkCameraPermission()) {
                ExpenseActivity.cameraError = null;
                Intent intent = new Intent(getString(AppResources.StringIds.actionTakePicture));
                // The camera action is given the file name to write: this session's receipt name
                // if it is already a jpg, otherwise a new name.
                intent.putExtra(getString(AppResources.StringIds.extraPictureName), ensureJpgName(newReceiptName));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } else {
            Toast.makeText(this, "Sorry, no rear-facing camera is available for taking pictures.  Attach receipts instead.", Toast.LENGTH_LONG).show();
        }
    }

    private String ensureJpgName(String picName) {
        // New names are the current time in milliseconds followed by ".jpg".
        if (picName == null || !FileUtils.hasExtension(picName, "jpg")) {
            Calendar calendar = Calendar.getInstance();
            return (calendar.getTimeInMillis() + ".jpg");
        } else {
            return picName;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_ATTACHMENT:
                if (resultCode == Activity.RESULT_OK){
                    if (intent != null) {
                        // The attachment screen reports the chosen file's name in the picture-name
                        // extra; without an intent, the previous name and icon are kept.
                        newReceiptName = intent.getStringExtra(getString(AppResources.StringIds.extraPictureName));
                    }

                    updateReceiptIcon();
                    refreshReceiptVisibility();
                }
                break;
            case REQUEST_CAMERA:
                // A canceled result with no cameraError set is how the camera returns its picture
                // name; a set cameraError is reported instead.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (ExpenseActivity.cameraError == null) {
                        if (intent != null) {
                            newReceiptName = intent.getStringExtra(getString(AppResources.StringIds.extraPictureName));
                        }
                    } else {
                        CrashReporter.getInstance().reportException(this, ExpenseActivity.cameraError.getMessage(), ExpenseActivity.cameraError.getException());
                    }
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    if (intent != null) {
                        Toast.makeText(this, intent.getStringExtra(getString(AppResources.StringIds.extraErrorMessage)), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case REQUEST_MERCHANT:
                if (resultCode == Activity.RESULT_OK){
                    // On OK the picker returns the selected item in the selected-value extra,
                    // which is shown as the button's text.
                    String selectedValue = intent.getStringExtra(getString(AppResources.StringIds.extraSelectedValue));
                    this.merchantButton.setText(selectedValue);
                }
                break;
            case REQUEST_TAG:
                if (resultCode == Activity.RESULT_OK){
                    String selectedValue = intent.getStringExtra(getString(AppResources.StringIds.extraSelectedValue));
                    this.tagButton.setText(selectedValue);
                }
                break;
        }
    }

    private void updateReceiptIcon() {
        // The type is judged from the file name in this order, and anything unmatched gets the
        // generic file icon.
        if (FileUtils.isPdf(currentReceiptName())) {
            receiptIcon.setImageResource(AppResources.DrawableIds.pdfIcon);
        } else if (FileUtils.isBmp(currentReceiptName())) {
            receiptIcon.setImageResource(AppResources.DrawableIds.bmpIcon);
        } else if (FileUtils.isPowerpoint(currentReceiptName())) {
            receiptIcon.setImageResource(AppResources.DrawableIds.powerpointIcon);
        } else if (FileUtils.isText(currentReceiptName())) {
            receiptIcon.setImageResource(AppResources.DrawableIds.textIcon);
        } else if (FileUtils.isWord(currentReceiptName())) {
            receiptIcon.setImageResource(AppResources.DrawableIds.wordIcon);
        } else if (FileUtils.isSpreadsheet(currentReceiptName())) {
            receiptIcon.setImageResource(AppResources.DrawableIds.spreadsheetIcon);
        } else {
            receiptIcon.setImageResource(AppResources.DrawableIds.fileIcon);
        }
    }

    /**
     * The clicked view is ignored; every caller opens the same payment dialog.
     */
    public void selectCreditOrCash(View selectedView) {
        this.showDialog(DIALOG_PAYMENT);
    }

    /**
     * The dialog's buttons call handlePayment through the layout, and each button's tag holds its
     * payment label.
     */
    private Dialog createPaymentMethodDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(AppResources.LayoutRes.paymentMethodDialog, (ViewGroup) findViewById(AppResources.IdRes.paymentMethodLayout));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(layout)
                .setTitle("Pick Payment Method")
                .setCancelable(true);

        return alertDialogBuilder.create();
    }

    public void handlePayment(View selectedPayment) {
        // Each payment button's tag holds the label that Expense.resIdForLabel maps to an icon and
        // that save stores.
        paymentType = (String)selectedPayment.getTag();
        paymentImage.setImageResource(Expense.resIdForLabel(paymentType, this));

        dismissDialog(DIALOG_PAYMENT);
    }

    public void pickTag(View view) {
        // Both pickers use the same pick-item action and differ only in the group key and item
        // name extras; the request code decides which button takes the result.
        Intent intent = new Intent(getString(AppResources.StringIds.actionPickItem));
        intent.putExtra("tagGroupPrefKey", "Expense");
        intent.putExtra("itemNameKey", "Tag");
        startActivityForResult(intent, REQUEST_TAG);
    }

    public void pickMerchant(View view) {
        Intent intent = new Intent(getString(AppResources.StringIds.actionPickItem));
        intent.putExtra("tagGroupPrefKey", "Merchant");
        intent.putExtra("itemNameKey", "Merchant");
        startActivityForResult(intent, REQUEST_MERCHANT);
    }

    public void addAttachment(View view) {
        Intent intent = new Intent(getString(AppResources.StringIds.actionAddAttachment));
        startActivityForResult(intent, REQUEST_ATTACHMENT);
    }

    /**
     * Only this session's receipt file is deleted; the stored receipt is left in place because the
     * expense still refers to it.
     */
    public void closeFromCancel() {
        deleteReceiptFile(newReceiptName);
        finish();
    }

    @Override
    protected int getMenuResource() {
        return AppResources.MenuRes.expense;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Visibility is refreshed on each menu selection before the item is handled.
        refreshReceiptVisibility();

        final int itemId = item.getItemId();
        if (itemId == AppResources.IdRes.attachMenuItem) {
            addAttachment(null);
            return true;
        } else if (itemId == AppResources.IdRes.cameraMenuItem) {
            takePicture();
            return true;
        } else {
            // Other items, including any save or cancel entries, go to the superclass.
            return super.onOptionsItemSelected(item);
        }
    }
}
