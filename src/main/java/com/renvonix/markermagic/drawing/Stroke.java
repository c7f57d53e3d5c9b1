/*
 * Holds a polyline as two parallel arrays, xs and ys, that grow by one slot for each added point.
 * It can be turned into a Path or drawn by stamping a drawable at each point, and it round-trips
 * through text: toString writes "X<x>Y<y>" pairs closed by "X", and parse reads that same form
 * after one leading character.
 */
package com.renvonix.markermagic.drawing;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.renvonix.markermagic.util.Util;

public class Stroke {
	float ys[];
	float xs[];
	
	
	public Stroke()
	{		
		
	}	
	
	public Stroke(Stroke l) {
		xs = new float[l.xs.length];
		ys = new float[l.ys.length];

		System.arraycopy(l.xs, 0, xs, 0, l.xs.length);
		System.arraycopy(l.ys, 0, ys, 0, l.ys.length);
	}

	public Path toPath() {
		Path p = new Path();

		// Needs at least one point. Each quadTo starts at the previous point and uses that same
		// point as its control point.
		p.moveTo(xs[0], ys[0]);
		for(int i=1; i < xs.length; i++) {
			p.quadTo(xs[i-1], ys[i-1], xs[i], ys[i]);
		}

		return p;
	}

	public void addPoint(float x,float y)
	{
		// Each call copies both arrays into new arrays one slot longer, so adding n points costs
		// work that grows with n squared.
		if ( xs != null && xs.length > 0 ) {

			float[] xtemp = new float[xs.length];
			float[] ytemp = new float[xs.length];

			System.arraycopy(xs, 0, xtemp, 0, xs.length);
			System.arraycopy(ys, 0, ytemp, 0, xs.length);

			xs = new float[xtemp.length + 1];
			System.arraycopy(xtemp, 0, xs, 0, xtemp.length);
			xs[xtemp.length] = x;

			ys = new float[ytemp.length + 1];
			System.arraycopy(ytemp, 0, ys, 0, ytemp.length);
			ys[ytemp.length] = y;

		} else {

			xs = new float[1];
			xs[0] = x;

			ys = new float[1];
			ys[0] = y;
		}
	}

	public void draw(Canvas canvas,Drawable d,float density)
	{
		// The intrinsic size is scaled by density: a 24 px icon at density 2 is stamped 48 px
		// wide.
		int h = (int) (d.getIntrinsicHeight() * density);
		int w = (int) (d.getIntrinsicWidth() * density);

		for(int i = 0; i < xs.length; i++)
		{
			Util.setDrawableBounds(d, xs[i], ys[i], w, h);
			d.draw(canvas);
		}		
	}

	public void parse(String str) 
	{
		// With input "SX1.0Y2.0X", the skip leaves "X1.0Y2.0X". The loop reads x 1.0, cuts to
		// "Y2.0X", reads y 2.0, and stops once only the final "X" is left.
		str = str.substring(1);//skip the leading marker character
		while (str.length() > 1) {

			float xv = Float.parseFloat(str.substring(1, str.indexOf("Y")));
			str = str.substring(str.indexOf("Y"));
			float yv = Float.parseFloat(str.substring(1, str.indexOf("X")));

			addPoint(xv, yv);
			str = str.substring(str.indexOf("X"));
		}
	}	
	
	public void clear()
	{
		xs=null;
		ys=null;
	}	
	
	@Override
	public String toString()
	{
	    String s = "";   

	    // Needs at least one point, because clear sets xs to null.
	    for(int i=0; i < xs.length; i++) {
	    	s += "X"+xs[i]+"Y"+ys[i];
	    }

	    return s+"X";
	}						
}
