/*
 * Base for screens: keeps the application context, the host view and a plain paint for subclasses
 * such as DrawingView.
 */
package com.renvonix.markermagic.screen;

import android.content.Context;
import android.graphics.Paint;

import com.renvonix.markermagic.MyView;

public class ScreenView {
	Paint basePaint;
	public MyView view;
	Context appContext;

	public ScreenView(Context context, MyView view) {
		appContext = context.getApplicationContext();
		this.view = view;
		basePaint = new Paint();
	}

	public MyView getView() {
		return view;
	}
}
