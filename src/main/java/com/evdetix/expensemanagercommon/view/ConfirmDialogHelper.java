/*
 * Builds confirmation dialogs from an inflated custom layout and ties their Yes and No buttons to
 * methods on the calling activity, looked up by name. The two shorter entry points pass null for
 * the title and then for the negative action, and forward to createConfirmDialogWithActions. That
 * method hides the layout's checkbox, uses a default title when none is given, and hides the
 * message area when the message is blank. Button clicks go through invokeAction, which uses
 * reflection, so each action must name a public method on the activity's class that takes no
 * arguments.
 */
package com.evdetix.expensemanagercommon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.expensemanagercommon.AppResources;

public class ConfirmDialogHelper
{

	public static Dialog createConfirmDialog(Activity activity, String message, String action)
	{
		return createConfirmDialogWithAction(activity, message, action, null);
	}
	
	public static Dialog createConfirmDialogWithAction(Activity activity, String message, String action, String negAction)
	{
		return createConfirmDialogWithActions(activity, null, message, action, negAction);
	}
	
	public static Dialog createConfirmDialogWithActions(Activity activity, String title, String message, String action, String negAction)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View customView=activity.getLayoutInflater().inflate(AppResources.LayoutRes.confirm_dialog, null);
		
		CheckBox checkBox=(CheckBox)customView.findViewById(AppResources.IdRes.confirm_checkbox);
		checkBox.setVisibility(View.GONE);
		
		TextView titleTv=(TextView)customView.findViewById(AppResources.IdRes.confirm_title);
		
		// A title that is null, empty or only whitespace gets the default text.
		if(title!=null && !title.trim().isEmpty())
		{
			titleTv.setText(title);
		}
		else
		{
			titleTv.setText("Are you sure");
		}
		
		TextView tv=(TextView)customView.findViewById(AppResources.IdRes.confirm_message);
		ScrollView subView=(ScrollView)customView.findViewById(AppResources.IdRes.confirm_message_scroll);
		ImageView iView=(ImageView)customView.findViewById(AppResources.IdRes.confirm_image);
		
		// A message of only spaces counts as empty, and both the scroll area and the image are
		// hidden with it.
		if(message==null||message.trim().length()==0)
		{
			subView.setVisibility(View.GONE);
			iView.setVisibility(View.GONE);
		}
		else
		{
			subView.setVisibility(View.VISIBLE);
			iView.setVisibility(View.VISIBLE);
			tv.setText(message);
		}
		
		// Because the dialog is not cancelable, the back key does not close it; only the two
		// buttons do.
		builder.setView(customView).setCancelable(false)
	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	       {
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   // With a null action, Yes only dismisses the dialog.
	        	   if(action!=null)
	        	   {
	        		   invokeAction(activity, action);                       
	        	   }
	           }
	       })
	       .setNegativeButton("No", new DialogInterface.OnClickListener() 
	       {
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	               // Without a negative action, No cancels the dialog instead of calling anything.
	               if(negAction!=null)
	                  {
	        		   invokeAction(activity, negAction);                       
	        	   }
	              else
	              {
	            	  dialog.cancel();
	              }
	           }
	       });
		
	    return builder.create();
	}

	// Calls the named public no-argument method on the activity via reflection.
	private static void invokeAction(Context activityContext, String action)
	{
		try
		{
			// getMethod finds only public methods, including inherited ones, and invoke passes no
			// arguments.
			activityContext.getClass().   
	  		getMethod(action)
	  		.invoke(activityContext);
		}
  		catch(Exception ex)
  		{
  			// Every failure ends here, whether the method is missing or not public, or the called
  			// method itself threw (wrapped as InvocationTargetException), so nothing reaches the
  			// caller but this toast.
  			Toast.makeText(activityContext, "Unable to call method '"+action+"'", Toast.LENGTH_LONG).show();
  		}
	}
}
