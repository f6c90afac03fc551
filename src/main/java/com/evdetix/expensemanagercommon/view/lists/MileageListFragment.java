/*
 * Shows the mileage entries of ListJobsActivity.selectedJob grouped under date headings, ordered
 * by a date comparator whose direction comes from the stored sort choice. The adapter holds only
 * map keys and looks up each Mileage in the fragment's map, while the click handlers turn a list
 * position into an entry through the map's value order. The primary action asks through a
 * YesNoDialogFragment whether the starting mileage should be reset. An answer that reaches onYes
 * or onNo is saved to preferences, and the starting-mileage editor opens. Distance and cost totals
 * go to the action bar while the fragment is visible.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.database.MileageDao;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.model.MileageDateComparator;
import com.evdetix.expensemanagercommon.view.custom.YesNoDialogFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class MileageListFragment extends SortableListFragment {

    private static final int INITIAL_INDEX = 0;

    /**
     * Held only between creation and show in onPrimaryAction, then cleared.
     */
    private static YesNoDialogFragment confirmDialog;

    /**
     * Keyed by the adapter's strings; null until a load succeeds.
     */
    private HashMap<String, Mileage> mileages = null;

    private ArrayAdapter<String> adapter;

    /**
     * Set by the long-press handler and deleted by deleteSelected once the user confirms.
     */
    Mileage selectedMileage;

    private long selectedMileageId;

    ActionBar actionBar;

    @Override
    public CharSequence[] getSortOptions() {
        // Only the two date orders are offered.
        return new CharSequence[] { DATE_ASCENDING, DATE_DESCENDING };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new MileageListAdapter();
        setListAdapter(adapter);
        // store a reference to the action bar in order to update the subtitle on any change
        actionBar = ((ListJobFragmentsActivity) getActivity()).getActionBar();
    }

    private void loadMileages() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sortPref = sharedPref.getString(getPreferenceName(), DATE_ASCENDING);
        currentSortOption = sortPref;
        // Reversed unless the stored value is date ascending, so date descending and any other
        // stored string both reverse the comparator.
        boolean reverse = true;

        if (DATE_ASCENDING.equals(sortPref)) {
            reverse = false;
        }

        try {
            // A ParseException leaves the previous map in place and finishes the activity.
            mileages = MileageDao.getInstance().getMileageMap(ListJobsActivity.selectedJob,
                    new MileageDateComparator(reverse), getActivity());
        } catch (final ParseException e) {
            CrashReporter.getInstance().reportException(getActivity(),
                    "Failed to retrieve Mileages for Job(" + ListJobsActivity.selectedJob.getName()
                            + ") from the database.",
                    e);
            getActivity().finish();
        }
    }

    @Override
    public void onPrimaryAction() {
        String message = "Would you like to reset the starting mileage to zero?";
        String title = "Reset Starting Mileage?";

        // When promptIfNeeded returns false the dialog is not shown from here.
        confirmDialog = YesNoDialogFragment.newInstance(getActivity(), title, message,
                StringIds.pref_reset_starting_mileage, StringIds.pref_reset_starting_mileage_prompt,
                INITIAL_INDEX, new Bundle());

        if (confirmDialog.promptIfNeeded(getActivity())) {

            confirmDialog.show(getFragmentManager(), "YesNoDialog");
        }
        // Cleared so the static field does not keep the dialog after this call.
        confirmDialog = null;
    }

    @Override
    public void onYes(final Bundle bundle) {
        // Both answers go through saveResetChoice, so either one opens the starting-mileage
        // editor.
        saveResetChoice(true);
    }

    @Override
    public void onNo(final Bundle bundle) {
        saveResetChoice(false);
    }

    /**
     * Saves the choice for whether starting mileage should be reset and opens the activity to edit
     * the starting mileage.
     *
     * @param choice whether the start mileage should be reset or not
     */
    private void saveResetChoice(boolean choice) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes synchronously, so the choice is stored before the next activity starts.
        editor.putBoolean(getString(StringIds.pref_reset_starting_mileage), choice);
        editor.commit();
        startActivity(new Intent(getString(StringIds.action_edit_starting_mileage)));
    }

    @Override
    protected void reloadData() {
        // With no selected job the host activity is closed; totals are still refreshed below.
        if (ListJobsActivity.selectedJob == null) {
            getActivity().finish();
        } else {
            adapter.clear();
            loadMileages();
            // The map is still null when the first load failed.
            if (mileages != null) {
                // Added in map iteration order, matching the values() order used by the click
                // handlers.
                for (String string : new ArrayList<>(mileages.keySet())) {
                    adapter.add(string);
                }
            }
            adapter.notifyDataSetChanged();
        }
        // update total in action bar if visible
        updateTotals();
    }

    @Override
    protected void updateTotals() {
        if (userVisible) {
            double total = 0;
            double distance = 0;
            if (mileages != null) {
                // Distance and cost are summed separately; for example, entries of 12 and 8 with
                // costs 6.0 and 4.0 give formatAmount(10.0) as title and 20, formatted by
                // distanceFormat, plus the unit as subtitle.
                for (Mileage mileage : mileages.values()) {
                    distance += mileage.getDistance();
                    total += mileage.getCost();
                }
            }
            if (actionBar != null) {
                actionBar.setTitle(Expense.formatAmount(total));
                actionBar.setSubtitle(Mileage.distanceFormat.format(distance) + " " + Mileage.getUnit());
            }
        }

    }

    @Override
    public void deleteSelected() {
        try {
            // Acts on the entry loaded by the last long press; a ParseException is reported and
            // the list is still reloaded.
            selectedMileage.delete(getActivity());
        } catch (ParseException e) {
            CrashReporter.getInstance().reportException(getActivity(),
                    "Failed to retrieve job before deleting Mileage(" + selectedMileageId + ") from the database.", e);
        }
        // Scroll position is kept across the reload so the list stays near the deleted entry.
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
                // Position indexes values() in the same order the keys were added to the adapter.
                selectedMileageId = mileages.values().toArray(new Mileage[0])[position].getId();
                try {
                    // Fetched again by id and kept in a field so deleteSelected can use it after
                    // the prompt.
                    selectedMileage = MileageDao.getInstance().getMileageEntry(selectedMileageId,
                            ListJobsActivity.selectedJob, getActivity());
                    String mileageInfo = selectedMileage.getDateText() + "\n"
                            + selectedMileage.getDistanceLabel() + "\n" + selectedMileage.getCostLabel()
                            + "\n\nIf you continue, this Mileage entry will be deleted.";
                    ((ListJobFragmentsActivity) getActivity()).promptForDelete(mileageInfo);
                } catch (final ParseException e) {
                    CrashReporter.getInstance().reportException(getActivity(),
                            "Failed to retrieve Mileage(" + selectedMileageId + ") from the database.", e);
                }
                // Consumes the long press so no click follows.
                return true;
            }
        });

        reloadData();
        return v;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {

        // launch an edit mileage view if the user clicks on a travel record:
        selectedMileageId = mileages.values().toArray(new Mileage[0])[position].getId();
        // The edit screen gets the entry id under the resource-defined extra key.
        Intent intent = new Intent(getString(StringIds.action_edit_mileage));
        intent.putExtra(getString(StringIds.extra_entry_id), selectedMileageId);
        startActivity(intent);
    }

    /**
     * Items are map keys; each row reads its Mileage from the fragment's map.
     */
    private class MileageListAdapter extends ArrayAdapter<String> {

        MileageListAdapter() {
            super(getActivity(), LayoutRes.row_mileage);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View row = convertView;
            // Rows are recycled, so every field below is reset on each call.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(LayoutRes.row_mileage, parent, false);
            }

            Mileage mileage = mileages.get(getItem(position));
            // deal with heading
            TextView tvHeading = (TextView) row.findViewById(IdRes.mileage_section_heading);
            // The date heading appears only on the first entry of each run of equal dates.
            if (isSectionStart(position)) {
                tvHeading.setText(mileage.getDateText());
                tvHeading.setVisibility(View.VISIBLE);
            } else {
                tvHeading.setVisibility(View.GONE);
            }

            TextView tvDistance = (TextView) row.findViewById(IdRes.mileage_distance);
            tvDistance.setText(mileage.getDistanceLabel());

            TextView tvCost = (TextView) row.findViewById(IdRes.mileage_cost);
            tvCost.setText(mileage.getCostLabel());

            TextView tvDescription = (TextView) row.findViewById(IdRes.mileage_description);
            // Tags fill the description view; blank text is cleared with null so recycled rows do
            // not keep old text.
            if (mileage.getTags() != null && mileage.getTags().trim().length() > 0) {
                tvDescription.setText(mileage.getTags());
            } else {
                tvDescription.setText(null);
            }

            TextView tvNote = (TextView) row.findViewById(IdRes.mileage_note);
            if (mileage.getNote() != null && mileage.getNote().trim().length() > 0) {
                tvNote.setText(mileage.getNote());
            } else {
                tvNote.setText(null);
            }
            return row;
        }

        /**
         * True at position 0 and wherever the date differs by equals from the previous row's;
         * equal dates sit next to each other because the list is sorted by date.
         */
        private boolean isSectionStart(final int position) {
            Mileage one = mileages.get(getItem(position));
            if (position > 0) {
                Mileage two = mileages.get(getItem(position - 1));
                return !one.getDate().equals(two.getDate());
            } else {
                return true;
            }
        }

    }

    @Override
    protected String getDefaultSortOption() {
        return DATE_ASCENDING;
    }

    @Override
    public SortableListFragment asSortableList() {
        return this;
    }

    @Override
    public String getPreferenceName() {
        // Separate key from the expense list's, so each list keeps its own sort.
        return "MileageListSortPref";
    }

}
