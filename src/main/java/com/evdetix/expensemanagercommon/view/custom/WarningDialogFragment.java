/*
 * Shows a warning dialog with one OK button and a "don't show again" checkbox, and stops showing
 * it once the user has ticked that box. newInstance stores the title, the message and the resolved
 * preference key name in the fragment arguments. showIfNeeded reads that boolean preference before
 * showing, and the OK handler sets it to true when the box is checked. Both methods read the
 * arguments, so the fragment must come from newInstance.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.evdetix.expensemanagercommon.AppResources;

public class WarningDialogFragment extends DialogFragment {

    private static String KEY_TITLE = "title";
    private static String KEY_MESSAGE = "message";
    private static String KEY_DONT_SHOW_AGAIN = "dontShowAgain";

    /**
     * dontShowAgainKeyId is a string resource id; it is resolved here, so the stored argument is
     * the actual preference name.
     */
    public static WarningDialogFragment newInstance(Context context, String title, String message, int dontShowAgainKeyId) {

        WarningDialogFragment fragment = new WarningDialogFragment();

        Bundle b = new Bundle();

        b.putString(KEY_TITLE, title);
        b.putString(KEY_MESSAGE, message);
        b.putString(KEY_DONT_SHOW_AGAIN, context.getString(dontShowAgainKeyId));

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //  Get the layout inflater.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(AppResources.LayoutRes.warningDialog, null);

        CheckBox cb = (CheckBox) v.findViewById(AppResources.IdRes.dontShowAgainCheckBox);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int paddingDp = 10;
        // Converts 10 dp to pixels and adds 0.5 before truncating, so density 2.0 gives 20.5,
        // stored as 20 px.
        int scaledPaddingPixels = (int) (paddingDp * metrics.density + 0.5f);
        // Only the left padding grows; the checkbox keeps its other padding.
        cb.setPadding(cb.getPaddingLeft() + scaledPaddingPixels, cb.getPaddingTop(), cb.getPaddingRight(), cb.getPaddingBottom());

        TextView tv = (TextView) v.findViewById(AppResources.IdRes.messageText);
        tv.setText(getArguments().getString(KEY_MESSAGE));

        // Inflate and set the layout for the dialog.
        builder.setView(v)
                .setTitle(getArguments().getString(KEY_TITLE))
                .setIcon(AppResources.DrawableIds.warningIcon)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The checkbox is looked up again in the shown dialog; since
                    // setCancelable(false) leaves OK as the only button, this is where the choice
                    // is recorded.
                    public void onClick(DialogInterface dialog, int id) {

                        // Check box state.
                        CheckBox cb = (CheckBox) ((Dialog)dialog).findViewById(AppResources.IdRes.dontShowAgainCheckBox);
                        boolean dontShowAgain = cb.isChecked();

                        // An unchecked box writes nothing, so this handler never clears a stored
                        // true value.
                        if (dontShowAgain) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(getArguments().getString(KEY_DONT_SHOW_AGAIN), true);
                            editor.commit();
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void showIfNeeded(Activity activity, FragmentManager manager) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        String dontShowAgainKey = getArguments().getString(KEY_DONT_SHOW_AGAIN);
        // A missing preference counts as false, so the dialog keeps appearing until OK is pressed
        // with the box ticked.
        boolean dontShowAgain = preferences.getBoolean(dontShowAgainKey, false);

        if (!dontShowAgain) {
            // "WARNING_DIALOG" is the tag the fragment is added under in the manager.
            show(manager, "WARNING_DIALOG");
        }
    }

}
