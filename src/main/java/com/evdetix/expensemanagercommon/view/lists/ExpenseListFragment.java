/*
 * Shows the expenses of the job held in ListJobsActivity.selectedJob as a sectioned list, grouped
 * by a sort choice stored in default SharedPreferences. reloadData reads the stored choice and
 * fetches a map from ExpenseDao, ordered by a matching ExpenseComparator. It then pushes the map's
 * keys into the adapter, whose getView looks each key back up in the same map to draw a row. A tap
 * opens the edit screen, and a long press loads the expense into a static field and asks the
 * hosting ListJobFragmentsActivity to confirm deletion, which later returns through
 * deleteSelected. Totals and counts go to the action bar only while the fragment is visible to the
 * user.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources.DrawableIds;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.ExpenseComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists out all expenses that exist for a specified Job.
 */
public class ExpenseListFragment extends SortableListFragment {

    /**
     * The label doubles as the stored preference value and is compared with equals in loadExpenses
     * and in the adapter.
     */
    private static final String TAG_SORT = "Tag";

    private static final String PAYMENT_METHOD_SORT = "Payment Method";

    /**
     * Keyed by the strings the adapter holds; null until the first successful load, and a failed
     * reload leaves the previous map in place.
     */
    private HashMap<String, Expense> expenses = null;

    private ArrayAdapter<String> adapter;

    private ActionBar actionBar;

    /**
     * Id of the last tapped or long-pressed row, used to launch the edit screen and in error
     * messages.
     */
    private long selectedExpenseId;

    /**
     * Static, so it is shared across instances; set by the long-press handler and used by
     * deleteSelected after the user confirms.
     */
    private static Expense selectedExpense;

    @Override
    public CharSequence[] getSortOptions() {
        // This array sets the order shown in the sort dialog, which preselects by matching against
        // currentSortOption.
        return new CharSequence[] { DATE_ASCENDING, DATE_DESCENDING, PAYMENT_METHOD_SORT, TAG_SORT };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before onCreateView calls reloadData, which finishes the activity
        // when the adapter is still null.
        adapter = new ExpenseListAdapter();
        setListAdapter(adapter);

        // store a reference to the action bar in order to update the subtitle on any change
        actionBar = ((ListJobFragmentsActivity) getActivity()).getActionBar();
    }

    /**
     * Maps the stored sort label to comparator arguments: date ascending gives type 0 unreversed,
     * date descending type 0 reversed, payment method type 2, and Tag or any other stored value
     * keeps type 1. It also copies the label into the shared currentSortOption so the sort dialog
     * preselects it.
     */
    private void loadExpenses() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sortPref = sharedPref.getString(getPreferenceName(), DATE_ASCENDING);
        currentSortOption = sortPref;
        int compareType = 1;

        boolean reverse = false;
        if (DATE_ASCENDING.equals(sortPref)) {
            compareType = 0;
        } else if (DATE_DESCENDING.equals(sortPref)) {
            compareType = 0;
            reverse = true;
        } else if (PAYMENT_METHOD_SORT.equals(sortPref)) {
            compareType = 2;
        }

        try {
            // On a ParseException the map is not reassigned and the activity is finished, so
            // callers still see whatever was loaded before.
            expenses = ExpenseDao.getInstance().getExpenseMap(ListJobsActivity.selectedJob,
                    new ExpenseComparator(compareType, reverse), getActivity());
        } catch (final ParseException e) {
            CrashReporter.getInstance().reportException(getActivity(),
                    "Failed to retrieve Expenses for Job(" + ListJobsActivity.selectedJob.getName()
                            + ") from the database.",
                    e);
            getActivity().finish();
        }
    }

    @Override
    public void onPrimaryAction() {
        // Opens the new-expense screen by a resource-defined action string; the list refreshes on
        // return because onResume calls reloadData.
        startActivity(new Intent(getString(StringIds.action_new_expense)));
    }

    @Override
    protected void reloadData() {

        // With no selected job there is nothing to list, so the host activity is closed;
        // updateTotals still runs afterwards.
        if (ListJobsActivity.selectedJob == null || adapter == null) {
            getActivity().finish();
        } else {
            adapter.clear();
            loadExpenses();
            if (expenses != null) {
                // Keys are added in the map's own iteration order, which values() follows too; the
                // click handlers rely on this to turn a list position into an expense.
                for (String string : new ArrayList<>(expenses.keySet())) {
                    adapter.add(string);
                }
            }
            adapter.notifyDataSetChanged();
        }

        // Runs on both branches so the action bar matches the map as it now stands.
        updateTotals();
    }

    @Override
    protected void updateTotals() {
        // update total in action bar if visible
        if (userVisible) {
            // Sums getConvertedAmount over every expense; for example, two expenses giving 10.0
            // and 5.5 set the title to formatAmount(15.5).
            double total = 0;
            if (expenses != null) {
                for (Expense expense : expenses.values()) {
                    total += expense.getConvertedAmount();
                }
            }
            if (actionBar != null) {
                actionBar.setTitle(Expense.formatAmount(total));
                // A null map shows "No expense(s)", an empty map "0 expense(s)".
                actionBar.setSubtitle(new StringBuilder()
                        .append((expenses == null ? "No" : expenses.size())).append(" expense(s)")
                        .toString());
            }
        }
    }

    @Override
    public void deleteSelected() {
        // Deletes the expense fetched on the last long press; a ParseException is reported and the
        // list is still reloaded.
        try {
            selectedExpense.delete(getActivity());
        } catch (ParseException e) {
            CrashReporter.getInstance().reportException(getActivity(),
                    "Failed to delete Expense(" + selectedExpenseId + ") from the database.", e);
        }
        // Position is saved before the reload clears the adapter and restored after it, so the
        // list stays near the deleted row.
        saveScrollPosition();
        reloadData();
        restoreScrollPosition();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutRes.fragment_list, container, false);
        ListView lv = (ListView) v.findViewById(android.R.id.list);
        lv.setTextFilterEnabled(true);
        // when a user holds down on an item in the list, a dialog will prompt
        // for delete
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                           final int position, final long id) {
                // Position indexes values() in the same iteration order used to fill the adapter,
                // so it names the pressed row's expense.
                selectedExpenseId = expenses.values().toArray(new Expense[0])[position].getId();
                try {
                    // The expense is fetched again from the DAO by id and stored statically, so
                    // deleteSelected can act on it after the confirmation dialog.
                    selectedExpense = ExpenseDao.getInstance().getExpense(selectedExpenseId,
                            ListJobsActivity.selectedJob, getActivity());
                    String expenseInfo = selectedExpense.formatDate() + "\n" + selectedExpense.getTag() + "\n"
                            + selectedExpense.getDisplayAmount()
                            + "\n\nIf you continue, this Expense along with any associated receipt will be deleted.";
                    ((ListJobFragmentsActivity) getActivity()).promptForDelete(expenseInfo);
                } catch (final ParseException e) {
                    CrashReporter.getInstance().reportException(getActivity(),
                            "Failed to retrieve Expense(" + selectedExpenseId + ") from the database.", e);
                }
                // Returning true consumes the long press, so no normal click follows.
                return true;
            }
        });

        // Data is loaded as soon as the list view exists; onResume loads it again afterwards.
        reloadData();
        return v;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {

        // launch an edit expense view if the user clicks on an expense:
        selectedExpenseId = expenses.values().toArray(new Expense[0])[position].getId();
        // The edit screen is resolved by action string and gets the id under a resource-defined
        // extra key.
        Intent intent = new Intent(getString(StringIds.action_edit_expense));
        intent.putExtra(getString(StringIds.extra_entry_id), selectedExpenseId);
        startActivity(intent);
    }

    /**
     * Holds only map keys; each row reads its Expense from the enclosing fragment's expenses map,
     * so that map must be loaded before the list draws.
     */
    public class ExpenseListAdapter extends ArrayAdapter<String> {

        ExpenseListAdapter() {
            super(getActivity(), LayoutRes.row_expense);
        }

        /**
         * Read from preferences on every call, falling back to date ascending just as loadExpenses
         * does.
         */
        private String getSortPreference() {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            return sharedPref.getString(getPreferenceName(), DATE_ASCENDING);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View row = convertView;
            // Rows are recycled, so every view below is set or hidden on each call to clear the
            // previous expense's state.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(LayoutRes.row_expense, parent, false);
            }

            Expense expense = expenses.get(getItem(position));
            TextView tvHeading = (TextView) row.findViewById(IdRes.expense_section_heading);
            ImageView ivSectionIcon = (ImageView) row.findViewById(IdRes.expense_section_icon);
            // Non-null only on the first row of a group, which then shows the heading.
            String viewHeading = getSectionHeader(position);
            if (viewHeading != null) {
                // Under payment-method sort the method icon moves to the section heading, and the
                // per-row icon further down is hidden.
                if (PAYMENT_METHOD_SORT.equals(getSortPreference())) {
                    ivSectionIcon.setImageResource(Expense.resIdForLabel(expense.getPaymentMethod(), getContext()));
                    ivSectionIcon.setVisibility(View.VISIBLE);
                } else {
                    ivSectionIcon.setVisibility(View.GONE);
                }
                tvHeading.setText(viewHeading);
                tvHeading.setVisibility(View.VISIBLE);
            } else {
                tvHeading.setVisibility(View.GONE);
                ivSectionIcon.setVisibility(View.GONE);
            }

            TextView tvLabel = (TextView) row.findViewById(IdRes.expense_label);
            tvLabel.setText(getRowLabel(false, position));

            TextView tvAmount = (TextView) row.findViewById(IdRes.expense_amount);
            tvAmount.setText(expense.formatRoundedAmount());

            TextView tvCurrency = (TextView) row.findViewById(IdRes.expense_currency_amount);
            // The second, symbolized amount appears only for expenses not in the default currency.
            if (expense.isDefaultCurrency()) {
                tvCurrency.setVisibility(View.GONE);
            } else {
                tvCurrency.setVisibility(View.VISIBLE);
                tvCurrency.setText(expense.getSymbolizedAmount());
            }

            ImageView icon = (ImageView) row.findViewById(IdRes.expense_payment_icon);
            if (PAYMENT_METHOD_SORT.equals(getSortPreference())) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource(Expense.resIdForLabel(expense.getPaymentMethod(), getContext()));
                icon.setVisibility(View.VISIBLE);
            }

            TextView tvDescription = (TextView) row.findViewById(IdRes.expense_description);
            // Blank or whitespace-only text is cleared with null so a recycled row does not keep
            // an earlier expense's text.
            if (expense.getDescription() != null && expense.getDescription().trim().length() > 0) {
                tvDescription.setText(expense.getDescription());
            } else {
                tvDescription.setText(null);
            }

            TextView tvNote = (TextView) row.findViewById(IdRes.expense_notes);
            // The merchant, not a note, fills the notes view; blank values are cleared the same
            // way.
            if (expense.getMerchant() != null && expense.getMerchant().trim().length() > 0) {
                tvNote.setText(expense.getMerchant());
            } else {
                tvNote.setText(null);
            }

            ImageView receiptImg = (ImageView) row.findViewById(IdRes.expense_receipt);

            loadReceiptThumbnail(receiptImg, expense.getAttachmentName());

            return row;
        }

        /**
         * Picks the receipt image. No file name or a missing file shows no_receipt, an image file
         * is decoded to a small bitmap, other known types get a type icon, and file_generic covers
         * the rest.
         */
        private void loadReceiptThumbnail(ImageView imgView, String fileName) {
            // The tag records which file this view was last asked to show.
            imgView.setTag(fileName);
            // Clears any image left from a recycled row before a new one is set.
            imgView.setImageURI(null);

            if (fileName == null) {
                imgView.setImageResource(DrawableIds.no_receipt);
                return;
            }

            File imgFile = new File(FileUtils.getExternalFilesDir(getContext()), fileName);
            if (imgFile.exists()) {
                // The image check comes first, so a name that matches isImage and a later check is
                // decoded rather than given an icon.
                if (FileUtils.isImage(fileName)) {
                    try {
                        imgView.setImageBitmap(decodeThumbnail(imgFile));
                    } catch (IOException e) {
                        imgView.setImageResource(DrawableIds.no_receipt);
                        return;
                    }
                } else if (FileUtils.isPdf(fileName)) {
                    imgView.setImageResource(DrawableIds.file_pdf);
                } else if (FileUtils.isBmp(fileName)) {
                    imgView.setImageResource(DrawableIds.file_bmp);
                } else if (FileUtils.isPowerpoint(fileName)) {
                    imgView.setImageResource(DrawableIds.file_powerpoint);
                } else if (FileUtils.isText(fileName)) {
                    imgView.setImageResource(DrawableIds.file_text);
                } else if (FileUtils.isWord(fileName)) {
                    imgView.setImageResource(DrawableIds.file_word);
                } else if (FileUtils.isSpreadsheet(fileName)) {
                    imgView.setImageResource(DrawableIds.file_spreadsheet);
                } else {
                    imgView.setImageResource(DrawableIds.file_generic);
                }
            } else {
                imgView.setImageResource(DrawableIds.no_receipt);
            }
        }

        /**
         * Decodes in two passes: bounds only, then a downsampled bitmap whose sample size is a
         * power of two chosen so the larger side lands near 100 pixels.
         */
        private Bitmap decodeThumbnail(File f) throws IOException {
            // Determine sample size relative to max side = 100
            BitmapFactory.Options decodeOperationOptions = new BitmapFactory.Options();
            // The first pass fills outWidth and outHeight without allocating pixels; the stream is
            // closed and reopened because that decode consumed it.
            decodeOperationOptions.inJustDecodeBounds = true;

            FileInputStream stream = new FileInputStream(f);

            BitmapFactory.decodeStream(stream, null, decodeOperationOptions);
            stream.close();

            int imgSampleSize = 1;
            // Images with both sides at most 100 keep sample size 1. Otherwise the exponent is
            // log2(max/100), rounded. A 400x300 image gives 100/400 = 0.25 and log(0.25)/log(0.5)
            // = 2, so size 4 and about 100x75. A 150-pixel side gives about 0.58, which rounds to
            // 1, so size 2.
            if (decodeOperationOptions.outHeight > 100
                    || decodeOperationOptions.outWidth > 100) {
                imgSampleSize = (int) Math.pow(2, (int) Math.round(Math
                        .log(100 / (double) Math.max(decodeOperationOptions.outHeight,
                                decodeOperationOptions.outWidth)) / Math.log(0.5)));
            }
            // Fresh options, so inJustDecodeBounds is off for the real decode.
            decodeOperationOptions = new BitmapFactory.Options();
            decodeOperationOptions.inSampleSize = imgSampleSize;

            stream = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(stream, null, decodeOperationOptions);
            stream.close();
            // A file that does not decode, such as a truncated image, gives null.
            if (b == null) {
                throw new IOException("Unable to decode receipt " + f.getName());
            }
            return b;
        }

        /**
         * Returns the row's group heading, or null when it equals the previous row's, so
         * consecutive rows sharing a date, tag or payment method show one heading; position 0
         * always gets one.
         */
        private String getSectionHeader(final int position) {
            String heading = getRowLabel(true, position);

            if (position > 0) {
                String preHeading = getRowLabel(true, position - 1);
                if (heading.equals(preHeading)) {
                    heading = null;
                }
            }
            return heading;
        }

        /**
         * Date sorts group by date and label rows by tag, and Tag sort swaps the two; any other
         * stored value is treated as payment method, grouping by method and labelling rows by
         * date.
         */
        private String getRowLabel(final boolean isHeading, final int position) {
            String heading = null;
            String label = null;

            if (DATE_ASCENDING.equals(getSortPreference())
                    || DATE_DESCENDING.equals(getSortPreference())) {
                heading = expenses.get(getItem(position)).formatDate();
                label = expenses.get(getItem(position)).getTag();
            } else if (TAG_SORT.equals(getSortPreference())) {
                heading = expenses.get(getItem(position)).getTag();
                label = expenses.get(getItem(position)).formatDate();
            } else { // PAYMENT_METHOD_SORT
                heading = expenses.get(getItem(position)).getPaymentMethod();
                label = expenses.get(getItem(position)).formatDate();
            }

            if (isHeading) {
                return heading;
            } else {
                return label;
            }
        }

    }

    @Override
    protected String getDefaultSortOption() {
        // Matches the fallback used wherever this class reads the sort preference.
        return DATE_ASCENDING;
    }

    @Override
    public SortableListFragment asSortableList() {
        return this;
    }

    @Override
    public String getPreferenceName() {
        // Preference key for this list's sort label, separate from the mileage list's key, so each
        // list keeps its own sort.
        return "ExpenseListSortPref";
    }

}
