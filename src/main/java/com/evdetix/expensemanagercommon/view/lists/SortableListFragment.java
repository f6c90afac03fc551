/*
 * Base class for job lists that can be re-sorted, with the chosen sort stored in default
 * SharedPreferences under a key each subclass names. It drives the shared lifecycle: onResume
 * reloads data and restores the scroll position saved in onPause. Becoming visible to the user
 * refreshes the totals that subclasses write to the action bar. showSortDialog opens
 * SortOptionsDialog, which writes the picked label to preferences and asks the hosting
 * ListJobFragmentsActivity to refresh its lists.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.view.custom.YesNoDialogFragment;

public abstract class SortableListFragment extends ListFragment implements YesNoDialogFragment.YesNoDialogListener {

    /**
     * Labels double as stored preference values and are compared with equals by subclasses.
     */
    protected static final String DATE_ASCENDING = "Date (Ascending)";

    protected static final String DATE_DESCENDING = "Date (Descending)";

    private static final String SORT_DIALOG_TAG = "sortOptionsDialog";

    /**
     * Subclasses update the action bar only while this is true.
     */
    protected boolean userVisible;

    /**
     * Static, so one value is shared by every list and by SortOptionsDialog, which reads it to
     * preselect; it holds the choice of whichever list last loaded or opened the dialog.
     */
    protected static String currentSortOption;

    /**
     * Adapter index of the first visible row.
     */
    protected int scrollPosition;

    /**
     * Pixel top of that row within the list, negative when the row is partly scrolled off.
     */
    protected int scrollOffset;

    protected abstract void reloadData();

    protected abstract String getDefaultSortOption();

    public abstract String getPreferenceName();

    public abstract void onPrimaryAction();

    public abstract void deleteSelected();

    protected abstract void updateTotals();

    public abstract SortableListFragment asSortableList();

    public abstract CharSequence[] getSortOptions();

    /**
     * Empty by default; subclasses that show yes/no dialogs override these.
     */
    @Override
    public void onYes(final Bundle bundle) {
        // nothing to do by default
    }

    @Override
    public void onNo(final Bundle bundle) {
        // nothing to do by default
    }

    public void showSortDialog() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Copied to currentSortOption first so the dialog preselects this list's choice rather
        // than another list's.
        String existingSort = sharedPref.getString(getPreferenceName(), getDefaultSortOption());
        currentSortOption = existingSort;

        SortOptionsDialog newFragment = new SortOptionsDialog();
        // Options and key are set on the fragment before show so onCreateDialog can use them.
        newFragment.sortOptions = getSortOptions();
        newFragment.prefName = getPreferenceName();
        newFragment.show(getFragmentManager(), SORT_DIALOG_TAG);
    }

    public String getSortOption() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sharedPref.getString(getPreferenceName(), getDefaultSortOption());
    }

    @Override
    public void setUserVisibleHint(final boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        // Becoming visible refreshes the totals, since updates are skipped while the list is
        // hidden.
        if (isVisible) {
            userVisible = true;
            updateTotals();
        } else { // not visible
            userVisible = false;
        }
    }

    @Override
    public void onPause() {
        // Saved here so onResume can restore it after reloadData repopulates the adapter.
        saveScrollPosition();
        super.onPause();
    }

    protected void saveScrollPosition() {
        // Get the current scroll position and scroll offset
        scrollPosition = getListView().getFirstVisiblePosition();
        // There is no first child when the list is empty, which gives offset 0.
        View view = getListView().getChildAt(0);
        if (view != null) {
            scrollOffset = view.getTop();
        } else {
            scrollOffset = 0;
        }
    }

    @Override
    public void onResume() {
        // Reload comes first because the restored position indexes the newly loaded rows.
        reloadData();
        restoreScrollPosition();
        super.onResume();
    }

    protected void restoreScrollPosition() {
        // Set scroll position and offset to get back to previous state
        getListView().setSelectionFromTop(scrollPosition, scrollOffset);
    }

    /**
     * Dialog fragment for selecting a single sort preference.
     */
    public static class SortOptionsDialog extends DialogFragment {
        /**
         * Set by showSortDialog before show.
         */
        public CharSequence[] sortOptions;
        public String prefName;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restore instance
            if (savedInstanceState != null) {
                sortOptions = savedInstanceState.getCharSequenceArray(getString(StringIds.key_sort_options));
                prefName = savedInstanceState.getString(getString(StringIds.key_sort_pref_name));
            }
        }

        @Override
        public void onSaveInstanceState(final Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            savedInstanceState.putCharSequenceArray("sortOptions", sortOptions);
            savedInstanceState.putString("sortPrefName", prefName);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Select Sort Preference");

            // stays past the last option when the current sort is not among them
            int sysPrefSelection = sortOptions.length;
            for (int i = 0; i < sortOptions.length; i++) {
                if (sortOptions[i].equals(currentSortOption)) {
                    sysPrefSelection = i;
                    break;
                }
            }

            // Picking an item commits the preference at once, with no separate confirm button.
            builder.setSingleChoiceItems(sortOptions, sysPrefSelection, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    SharedPreferences sharedPref = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(prefName, sortOptions[which].toString());
                    // commit is synchronous, so the new value is stored before the activity
                    // reloads the lists.
                    editor.commit();
                    ((ListJobFragmentsActivity) getActivity()).updateListFragmentData();
                    // The dialog is found by its tag and dismissed if present.
                    DialogFragment f = (DialogFragment) getFragmentManager()
                            .findFragmentByTag(SORT_DIALOG_TAG);
                    if (f != null) {
                        f.dismiss();
                    }
                }
            });
            return builder.create();
        }
    }

}
