/*
 * Draws the current brush colour as a disc with a smaller white disc inside, and serves as the
 * toolbar's colour button. init must run before setBrush, because setBrush recolours the paints
 * that init creates. onDraw draws only after init has set ready. Each paint's stroke width is used
 * as the radius of its circle, so setBack changes the ring's size by replacing both paints.
 */
package com.renvonix.markermagic.screen;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.drawing.Brush;
import com.renvonix.markermagic.drawing.BrushController;

public class ColorButton extends Button
{
	private boolean ready;
	Brush brush;
	private Paint strokePaint; 
	private Paint fillPaint;
	private BrushController controller;
	private int color;

	public ColorButton(Context context)
	{
		super(context);
	}

	public ColorButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBrush(Brush b)
	{
		brush = b;
		// Only the outer colour changes here; both radii keep the values they already have.
		color = brush.getColor();

		strokePaint.setColor(color);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Style.FILL);
	}

	public void init(BrushController c)
	{
		controller = c;
		brush = controller.getCurrentBrush();
		color = brush.getColor();
		// At density 2 these come to 16, 28 and 32 px, so the coloured ring is 12 px wide.
		int innerRadius = (int) (8*MarkerMagicMainActivity.density + 0.5f);
		int outerRadius = (int) (14*MarkerMagicMainActivity.density);
		int blurRadius = (int)(16*MarkerMagicMainActivity.density);
		strokePaint = new Paint();
		fillPaint = new Paint();		

		fillPaint.setStrokeWidth(brush.getFillPaint().getStrokeWidth());
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Style.FILL);

		strokePaint.setColor(color);
		fillPaint.setStrokeWidth(innerRadius);
		strokePaint.setStrokeWidth(outerRadius);

		BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius,BlurMaskFilter.Blur.NORMAL);

		ready = true;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.save();

		float density =  getContext().getResources().getDisplayMetrics().density;
		int p = 4;
		// Keeps drawing inset 4 dp from every edge, which is 8 px at density 2.
		canvas.clipRect((p*density), (p*density), getWidth()-(p*density), getHeight()-(p*density));

		if (ready) {
			canvas.save();
			// Paint's default style is FILL, so both calls draw solid discs, with the white one
			// drawn over the coloured one.
			canvas.drawCircle(getWidth()/2,getHeight()/2,strokePaint.getStrokeWidth(), strokePaint);
			canvas.drawCircle(getWidth()/2,getHeight()/2,fillPaint.getStrokeWidth(), fillPaint);
			canvas.restore();
		}
		canvas.restore();
	}

	public void setBack(Brush back) {
		brush = back;
		strokePaint = new Paint();
		color = brush.getColor();
		strokePaint.setColor(color);
		// The coloured disc gets a radius 2 px larger than the white disc, so a 2 px ring of the
		// brush colour shows around it.
		strokePaint.setStrokeWidth(brush.getFillPaint().getStrokeWidth()+2);
		strokePaint.setStyle(Style.FILL);

		fillPaint = new Paint();
		fillPaint.setStrokeWidth(brush.getLevel());
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Style.FILL);

		fillPaint.setStrokeWidth(brush.getFillPaint().getStrokeWidth());
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Style.FILL);
	}

}
