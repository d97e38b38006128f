/*
 * Dialog showing the net_progress layout in the Theme_Dialog style, with the owner-activity checks
 * inherited from BaseDialog.
 */
package com.jalsatia.ui.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jalsatia.R;

public class NetProgressDialog extends BaseDialog {
	

	public NetProgressDialog(Context context) {
		super(context, R.style.Theme_Dialog);

		View view = View.inflate(context, R.layout.net_progress, null);
		
		this.setContentView(view);
		


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returns false without calling super, which skips Dialog's default touch handling,
		// including cancel-on-touch-outside.
		return false;
	}
}
