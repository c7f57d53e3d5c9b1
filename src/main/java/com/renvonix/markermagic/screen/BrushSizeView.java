/*
 * Works out where a tall brush-size panel sits, directly above the toolbar origin and as wide as
 * one toolbar button. The brush's level is read once at construction. The geometry comes from
 * ToolbarScreen's static button and origin fields, so it reflects whatever values those fields
 * hold when layout runs.
 */
package com.renvonix.markermagic.screen;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.MyView;
import com.renvonix.markermagic.drawing.Brush;
import com.kkfka.jafkajfahk.R;

public class BrushSizeView extends ScreenView
{
	Brush brush;
	int level;
	private int centerX;
	public static Paint paint;
	int top;
	int height;
	int left;
	int width;
	int iconWidth;
	int iconHeight;
	static Rect bounds;
	Drawable underlayDrawable;
	Drawable selectDrawable;
	int startX;
	int startY;
	private int spacing=6;
	private int offsetX = -800;;
	public BrushSizeView(Context context, MyView view, Brush brush)
	{
		super(context, view);

		this.brush = brush;
		level = this.brush.getLevel();

		// bounds and paint are static, so each new instance replaces the objects that all
		// instances share.
		bounds = new Rect();
		selectDrawable = ContextCompat.getDrawable(appContext, R.drawable.selectiepenseel4);
		underlayDrawable = ContextCompat.getDrawable(appContext, R.drawable.onderpenseel_single);
		paint = new Paint();

		layout();
	}

	public void layout()
	{
		iconHeight = ToolbarScreen.buttonHeightPx;
		iconWidth = ToolbarScreen.buttonWidthPx;
		// The panel icons are 1.5 times as tall as a toolbar button.
		iconHeight = (int) (iconHeight * 1.5f);

		int p = (int) (8 * MarkerMagicMainActivity.density + 0.5f);
		startX = ToolbarScreen.originX;
		startY = ToolbarScreen.originY;
		// At density 2, p is 16 and height is 398, so the panel's bottom edge sits 16 px above
		// startY.
		height =  ((int) (199 * MarkerMagicMainActivity.density));
		width =  iconWidth;
		top = startY-p-height;
		left = startX;
		// width equals iconWidth, so these two steps leave centerX equal to left.
		centerX=left+width/2; 
		centerX-=iconWidth/2;
		underlayDrawable.setBounds(left, top, left + width,top + height);
	}
}
