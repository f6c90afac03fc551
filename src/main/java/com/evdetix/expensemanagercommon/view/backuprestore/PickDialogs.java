/*
 * Builds the dialog that asks whether a backup or restore should use the SD card or Google Drive.
 * One flag picks the title, shows or hides the warning text, and decides which of four actions the
 * two buttons start. Each button builds an Intent from an action string held in resources, starts
 * it from the given activity, then closes the dialog.
 */
package com.evdetix.expensemanagercommon.view.backuprestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;

public class PickDialogs
{
	/**
	 * Named constants for the backup argument of createPickDialog: true means backup, false means
	 * restore.
	 */
	public static final boolean BACKUP = true;
    public static final boolean RESTORE = false;
    
    /**
     * Creates the pick dialog.  The dialog lets the user choose between
     * the SD card and Google Drive.
     *
     * @param jobsActivity the activity associated with the dialog
     * @param backup true to pick a backup target, false to pick a restore source
     * @return the created dialog
     */
    public static Dialog createPickDialog(final ListJobsActivity jobsActivity, boolean backup)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(jobsActivity);
        LayoutInflater inflater = jobsActivity.getLayoutInflater();
        final View view = inflater.inflate(LayoutRes.pick_dialog, null);
        final String title;

        //Determine the text for the message.
        TextView warning = (TextView)view.findViewById(IdRes.pick_warning);
        // Backup shows the warning and restore hides it with GONE, so the hidden warning also
        // takes no space in the layout.
        if (backup)
        {
        	title = "Pick Target";
            warning.setVisibility(View.VISIBLE);
        }
        else
        {
        	title = "Pick Source";
            warning.setVisibility(View.GONE);
        }

        builder.setView(view)
            .setTitle(title)
            .setCancelable(true)
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which)
                {
                    // Do nothing.
                }
            });

        // The dialog has to exist before the listeners below are set, because each of them
        // captures it to dismiss it.
        final Dialog dialog = builder.create();

        final Button pickSdCard = (Button)view.findViewById(IdRes.pick_sd_card);
        final Button pickGoogleDrive = (Button)view.findViewById(IdRes.pick_google_drive);
        // The buttons come from the inflated layout, not from the builder, so they do not close
        // the dialog on their own; every listener calls dismiss after starting its activity.
        if (backup)
        {
            pickSdCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                	// The intent holds only an action string from resources, so the activity that
                	// answers it is chosen by the app's declared intent filters.
                	jobsActivity.startActivity(new Intent(jobsActivity.getString(StringIds.action_sd_backup)));
                	dialog.dismiss();
                }
            });

            pickGoogleDrive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                	jobsActivity.startActivity(new Intent(jobsActivity.getString(StringIds.action_drive_backup)));
                	dialog.dismiss();
                }
            });
        }
        else
        {
            pickSdCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                	jobsActivity.startActivity(new Intent(jobsActivity.getString(StringIds.action_sd_restore)));
                	dialog.dismiss();
                }
            });

            pickGoogleDrive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                	jobsActivity.startActivity(new Intent(jobsActivity.getString(StringIds.action_drive_restore)));
                	dialog.dismiss();
                }
            });
        }

        // The dialog is returned without being shown; the caller decides when to show it.
        return dialog;
    }
}
