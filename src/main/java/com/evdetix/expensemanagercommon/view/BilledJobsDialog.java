package com.evdetix.expensemanagercommon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.widget.Toast;

import com.evdetix.expensemanagercommon.model.Job;

/**
 * Asks whether the given jobs were billed; the activity and jobs are held in statics until Yes is
 * pressed.
 */
public class BilledJobsDialog {

	private static Activity activity;
	private static Job[] jobs;

	public static Dialog createBilledDialog(Activity activity, Job[] jobs)
	{
		BilledJobsDialog.activity=activity;
		BilledJobsDialog.jobs=jobs;

	    AlertDialog.Builder builder = new AlertDialog.Builder(BilledJobsDialog.activity);
	    builder.setTitle("Billed?")
	           .setCancelable(true)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	           {
	               @Override
	               public void onClick(DialogInterface dialog, int id) 
	               {
	            	   try
	            	   {
	            		   for(Job job:BilledJobsDialog.jobs)
		            	   {
	            			    // Only active jobs change status, but every job in the array is
	            			    // written back (Job.delete writes the row), active or not.
	            			    if(job.isActive())
								{
	            			    	job.setStatus(Job.Status.BILLED);
								}
			            		job.delete(BilledJobsDialog.activity);
			            	}
							// Reached only when no job threw SQLException; a failure stops the
							// loop and leaves later jobs untouched.
							Toast.makeText(BilledJobsDialog.activity,
								"Active Jobs were successfully updated to Billed.", Toast.LENGTH_LONG).show();
	            	   }
	            	   catch(SQLException ex)
	            	   {
	            		   Toast.makeText(BilledJobsDialog.activity,
									"Sorry, we encountered problems while updating the Job status of a Job.", Toast.LENGTH_LONG).show();
	            	   }
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() 
	           {
	               @Override
	               public void onClick(DialogInterface dialog, int id) 
	               {
	                   // User cancelled the dialog
	               }
	           }).setMessage("Should Active Jobs be changed to Billed?");
	    
	    return builder.create();
	}
}
