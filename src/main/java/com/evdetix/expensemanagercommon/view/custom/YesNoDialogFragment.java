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

import com.evdetix.expensemanagercommon.AppResources;

/**
 * Yes/No dialog that can remember the answer. The host activity must implement
 * YesNoDialogListener, or a ClassCastException is thrown.
 */
public class YesNoDialogFragment extends DialogFragment {

    public interface YesNoDialogListener {
        public void onYes(Bundle bundle);
        public void onNo(Bundle bundle);
    }

    public static String QUESTION_ID_KEY = "questionId";  // Allows client to figure out which question was answered.

    private static boolean YES_VALUE = true;
    private static boolean NO_VALUE = false;

    // Keys for the arguments Bundle that is passed to the dialog.
    private static String KEY_TITLE = "title";
    private static String KEY_MESSAGE = "message";
    private static String KEY_CHOICE_PREF = "choicePref";
    private static String KEY_DONT_PROMPT = "dontPromptForChoice";

    private YesNoDialogListener listener;

    /**
     * Builds a yes/no dialog that allows remembering the choice if a user checks the "don't prompt for this" box.
     * @param context Context where the dialog will live.
     * @param title Title of the dialog.
     * @param message Informational message in the dialog.
     * @param choicePrefId Id of the preference key used to save a Yes/No answer if the "don't prompt" box is checked.
     * @param dontPromptId Id of the preference key used to save the "don't prompt" preference.
     * @param questionId Identifies the question being asked.  Can be used by the client to figure out which question was answered.
     * @param extraArguments List of additional arguments to be passed along transparently.
     * @return The new dialog fragment.
     */
    public static YesNoDialogFragment newInstance(Context context, String title, String message, int choicePrefId, int dontPromptId, int questionId, Bundle extraArguments) {

        YesNoDialogFragment fragment = new YesNoDialogFragment();

        Bundle b = new Bundle();

        b.putString(KEY_TITLE, title);
        b.putString(KEY_MESSAGE, message);
        b.putString(KEY_CHOICE_PREF, context.getString(choicePrefId));
        b.putString(KEY_DONT_PROMPT, context.getString(dontPromptId));
        b.putInt(QUESTION_ID_KEY, questionId);
        // Extra arguments are added after the fixed keys, so any extra key with the same name
        // replaces a fixed value.
        b.putAll(extraArguments);

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (YesNoDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement YesNoDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //  Get the layout inflater.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(AppResources.LayoutRes.yesNoDialog, null);

        CheckBox cb = (CheckBox) v.findViewById(AppResources.IdRes.dontPromptCheckBox);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int paddingDp = 10;
        int scaledPaddingPixels = (int) (paddingDp * metrics.density + 0.5f);
        cb.setPadding(cb.getPaddingLeft() + scaledPaddingPixels, cb.getPaddingTop(), cb.getPaddingRight(), cb.getPaddingBottom());

        TextView tv = (TextView) v.findViewById(AppResources.IdRes.titleText);
        tv.setText(getArguments().getString(KEY_TITLE));

        tv = (TextView) v.findViewById(AppResources.IdRes.messageText);
        tv.setText(getArguments().getString(KEY_MESSAGE));

        builder.setView(v)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            rememberChoice(dialog, YES_VALUE);
                            listener.onYes(getArguments());
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            rememberChoice(dialog, NO_VALUE);
                        }
                        // onNo is called even when listener is null.
                        listener.onNo(getArguments());
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Returns true if the caller should show the dialog. When the answer is remembered, it reports
     * that answer right away and returns false.
     */
    public boolean promptIfNeeded(Activity activity) {

        // If the "don't prompt" preference has been set, just return the remembered preference and indicate
        // that a popup is not necessary.
        // Otherwise, indicate that the prompt must be shown.

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean dontPrompt = preferences.getBoolean(getArguments().getString(KEY_DONT_PROMPT), false);

        // If no prompt, then just call the listener with the previously established preference.
        try {
            listener = (YesNoDialogListener) activity;
            if (dontPrompt) {
                // If the choice preference was never stored, the default of false means the answer
                // is treated as No.
                boolean previousChoice = preferences.getBoolean(getArguments().getString(KEY_CHOICE_PREF), false);
                if (previousChoice)
                    listener.onYes(getArguments());
                else
                    listener.onNo(getArguments());
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement YesNoDialogListener");
        }
        return !dontPrompt;
    }

    private void rememberChoice(DialogInterface dialog, boolean newChoice) {
        // Save the don't prompt state.
        // Check box state.
        CheckBox cb = (CheckBox) ((Dialog)dialog).findViewById(AppResources.IdRes.dontPromptCheckBox);
        boolean dontPrompt = cb.isChecked();

        // Both the don't-prompt flag and the answer are saved in one commit, so a stored flag
        // always has a stored answer with it.
        if (dontPrompt) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getArguments().getString(KEY_DONT_PROMPT), true);
            editor.putBoolean(getArguments().getString(KEY_CHOICE_PREF), newChoice);
            editor.commit();
        }
    }


}
