/*
 * Builds a TextView to be used as a menu action view, with the given click listener. Its
 * background shows one color while pressed and another otherwise. textColor is a color value,
 * while the two background arguments are color resource ids resolved through ContextCompat.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

public class ActionBarMenuItemStyler {

	public static TextView getStyledTextActionView(Context context, int textColor, int pressedColorRes,
			int normalColorRes, View.OnClickListener onClick) {
		TextView view = new TextView(context);
		view.setTextColor(textColor);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_pressed},
				new ColorDrawable(ContextCompat.getColor(context, pressedColorRes)));
		// The empty state set matches every state, and StateListDrawable uses the first match, so
		// this entry must be added after the pressed one.
		background.addState(new int[0], new ColorDrawable(ContextCompat.getColor(context, normalColorRes)));
		view.setBackground(background);
		view.setOnClickListener(onClick);
		return view;
	}
}
