/*
 * Dialog base class that links itself to the Activity behind its context. show, cancel and dismiss
 * run only while that Activity exists and is not finishing. If no Activity is found in the
 * context's wrapper chain, the owner stays null and all three calls do nothing.
 */
package com.jalsatia.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class BaseDialog extends Dialog {
	protected BaseDialog(Context context, int style) {
		super(context, style);
		resolveOwnerActivity(context);
	}
	
	@Override
	public void dismiss() {
		// Failures thrown by the framework dismiss are caught and ignored, so the caller never
		// sees them.
		if(isActivityValid(getOwnerActivity())) {
			try {
				super.dismiss();
			}catch (Exception e) {
			}

		}
		
	}
	@Override
	public void cancel() {
		if(isActivityValid(getOwnerActivity())) {
			super.cancel();
		}
		
	}
	@Override
	public void show() {
		if(isActivityValid(getOwnerActivity())) {
			super.show();
		}
	}

    private  void resolveOwnerActivity(Context context) {
        final Activity activity = getAssociatedActivity(context);

        if (activity != null) {
            setOwnerActivity(activity);
        }
    }
    
    public static boolean isActivityValid(Activity activity) {
    	return activity != null && !activity.isFinishing();
    }

    /**
     * Unwraps nested ContextWrapper instances until an Activity is found. It returns null once a
     * non-wrapper, non-Activity context or a null base is reached.
     */
    public static Activity getAssociatedActivity(Context context) {
        Activity activity = null;

        while ((activity == null) && (context != null)) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }

        return activity;
    }

	
}
