/*
 * Holds one brush's colour, the colour before its last change, its level and its stroke and fill
 * paints, and passes each change notice to the BrushController it was built with. setColor and
 * changeColor both move the old colour into previousColor, but only setColor also reapplies
 * blurFilter, whitens the fill paint and notifies listeners.
 */
package com.renvonix.markermagic.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class Brush {
	int id;
	public int color;
	int savedColor;
	int savedPreviousColor;
	int savedLevel;
	public int level;
	public int strokeWidth;

	public int previousColor;
	public Paint fillPaint;
	public Paint strokePaint;
	Drawable drawable;	
	/**
	 * Each brush keeps the filter of its own level.
	 */
	public BlurMaskFilter blurFilter;
	private BrushController controller;

	public Brush(BrushController controller)
	{
		this.controller = controller;
	}

	public Drawable getDrawableAt(float x,float y)
	{
		return drawable;
	}

	public void init()
	{

	}

	/**
	 * strokePaint and fillPaint must already be set, since nothing in this class creates them;
	 * notifying last lets listeners read the new colour.
	 */
	public void setColor(int color) {
		previousColor = this.color;
		this.color = color;

		strokePaint.setColor(this.color);
		strokePaint.setMaskFilter(blurFilter);
		fillPaint.setColor(Color.WHITE);

		notifyListeners();
	}

	public void onSelect(int size,boolean followDefaults) {

	}
	
	/**
	 * Skips the first character, then reads the id up to the first "C", the colour up to "LC" and
	 * the previous colour after it: "B3C-65536LC-256" gives id 3, color -65536, previousColor
	 * -256.
	 */
	public void parse(String s){
		id = Integer.parseInt(s.substring(1, s.indexOf("C")));
		s = s.substring(s.indexOf("C"));
		
		color = Integer.parseInt(s.substring(1, s.indexOf("LC")));
		s = s.substring(s.indexOf("LC"));
		
		previousColor = Integer.parseInt(s.substring(2));
		activate();
	}
	
	public void deactivate()
	{
		 
	}
	
	/**
	 * Leaves the filter and fill paint alone and notifies no one; UndoHistory.replay calls this
	 * for each replayed path.
	 */
	public void changeColor(int c)
	{
		previousColor = color;
		color=c;
		strokePaint.setColor(color);
	}	
			
	public void activate()
	{		
	}
	
	@Override
	public String toString(){
		return "";
	}		
		
	public int getLevel()
	{
		return level;
	}	
	
	public int getColor()
	{
		return color;
	}

	public Paint getFillPaint()
	{
		return fillPaint;
	}

	public Paint getStrokePaint()
	{
		return strokePaint;
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	public int getId()
	{
		return id;
	}
	
	public void notifyListeners()
	{
		controller.notifyListeners();
	}	
}
