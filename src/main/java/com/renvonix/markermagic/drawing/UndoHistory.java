/*
 * Records drawing actions as MarkerRecords in a fixed array of capacity slots. position counts the
 * entries now applied, and filled marks the end of those that can still be redone. undo moves
 * position back and rebuilds the layer by clearing it and replaying the entries below position;
 * redo applies only the entry at position. When the array is full, push draws the oldest entry
 * into the buffer, shifts the others down one slot and replays them. An entry's type below 14
 * selects the brush with that index before drawing, so setController must run before any of these
 * calls.
 */
package com.renvonix.markermagic.drawing;

import android.content.Context;
import android.graphics.Path;

import com.renvonix.markermagic.screen.DrawingView;

public class UndoHistory
{
	/**
	 * The initializer reads the static maxSize when the object is built, so changing maxSize later
	 * affects only histories created afterwards.
	 */
	private int capacity = maxSize;
	private int filled = 0;//end of the recorded history, entries past position up to here can be redone
	int position = 0;
	private BrushController controller;
	private Brush currentBrush;

	Context context;
	private DrawingView view;

	private MarkerRecord[] entries;
	private MarkerRecord[] scratch;

	public static int maxSize = 800;

	public UndoHistory(DrawingView view,Context c)
	{
		context = c;
		position = 0;
		entries = new MarkerRecord[capacity];
		scratch = new MarkerRecord[capacity];
		this.view = view;
	}

	/**
	 * Writes each non-null entry below position, the ones the layer shows, each one followed by
	 * "#", which is the separator load splits on.
	 */
	public String serialize() {
		String s = "";
		for (int i = 0; i < entries.length; i++) {
			if (i < position) {
				MarkerRecord e = entries[i];
				if (e != null) s += e.toString() + "#";
			}
		}
		return s;
	}

	public void addPathStroke(int type, Path p, int color, int level){
		// new Path(p) takes a copy, so the caller can keep editing p after this call.
		MarkerRecord rec = new MarkerRecord(type, new Path(p), color, level);
		push(rec);
	}

	public void addStyledStroke(int type, Path p, Stroke l, int color, int level)
	{
		MarkerRecord rec = new MarkerRecord(type,p,l,color,level);
		push (rec);
	}

	public void addStroke(int type, Stroke l, int color, int level)
	{
		MarkerRecord rec = new MarkerRecord(type,l,color,level);
		push(rec);
	}
	
	public void push(MarkerRecord entry){
	
		// After an undo, a new entry discards the redo tail: every slot from position up is
		// nulled, so a later redo finds null and does nothing.
		if(position < filled){
			
			for(int i=position; i<entries.length; i++) {
				entries[i] = null;
			}
		}
		
		if(position < entries.length) {
			entries[position] = entry;
			position++;

			if ( position >= entries.length ) {
				position = entries.length;
			}

			// filled only changes here and in clear, and a push always sets it to position, which
			// leaves nothing to redo.
			filled = position;

		} else {

			// History is full: apply the oldest entry to the buffer, shift it out and replay the rest.

			MarkerRecord first = entries[0];

			// The brush is suspended first so that resume at the end of this branch can restore
			// the user's brush after the record's brush is used.
			if (first.getType() < 14) {//types below 14 are drawn with the brush of that index
				controller.suspend();
				controller.selectBrush(first.getType());
				currentBrush = controller.getCurrentBrush();
			}

			if (first.getType() == 1) {

				currentBrush.onSelect(first.getSize(), false);
				view.drawPathToBuffer(first.getPath());

			} else if (first.getType() == 0) {

				currentBrush.setColor(first.getColor());
				currentBrush.onSelect(first.getSize(), false);
				view.drawPathToBuffer(first.getPath());

			} else if (first.getType() >= 2 && first.getType() <= 13) {

				view.applyEffectToBuffer(first);

			} else if (first.getType() >= 14) {

				view.drawIconToBuffer(first);
			}

			// The shift goes through scratch: with 800 slots, entries 1 to 799 move to 0 to 798,
			// the new entry takes 799, and position stays 800.
			System.arraycopy(entries, 1, scratch, 0, entries.length - 1);
			System.arraycopy(scratch, 0, entries, 0, entries.length - 1);
			entries[entries.length - 1] = entry;
			// The layer is rebuilt from the shifted entries, because the oldest one now lives only
			// in the buffer.
			view.clearLayer();
			replay();
			controller.resume();
		}
	}

	public void setController(BrushController controller)
	{
		this.controller = controller;
		currentBrush = this.controller.getCurrentBrush();
	}

	public void load(String s,DrawingView view) {

		position = 0;
		entries = new MarkerRecord[capacity];
		scratch = new MarkerRecord[capacity];

		// Records are split on "#": "r1#r2#" pushes r1 and then r2. A segment of one character or
		// fewer, or text with no "#", ends the loop.
		if(s.contains("#"))
		{
			while(s.length() > 0) {
				if(!s.contains("#")) s= "#";
				String rec = s.substring(0,s.indexOf("#"));

				if(rec.length() > 1) {
					MarkerRecord e = new MarkerRecord();
					e.parse(rec);
					push(e);
					if(s.contains("#")) s = s.substring(s.indexOf("#")).substring(1);
					else s="";
				} else s= "";
			}
		}

		// replay selects each record's brush in turn, so suspend and resume bracket it to give the
		// user's brush back.
		controller.suspend();
		replay();
		controller.resume();
	}

	public void clear() {

		for (int i = 0; i < entries.length; i++) {
			entries[i] = null;
		}

		position = 0;
		filled = position;
	}

	public void redo(){
		//re-apply the entry at the current position on top of the layer

		if ( position < entries.length ) {

			if ( entries[position] != null ) {

				MarkerRecord rec = entries[position];

				if (rec.getType() < 14) {//types below 14 are drawn with the brush of that index

					controller.suspend();
					controller.selectBrush(rec.getType());
					currentBrush = controller.getCurrentBrush();
				}

				// Type 0 calls setColor, which notifies listeners, while replay uses changeColor
				// for the same case.
				if (rec.getType() == 1) {

					currentBrush.onSelect(rec.getSize(), false);
					view.drawPathStroke(rec.getPath());

				} else if (rec.getType() == 0) {

					currentBrush.setColor(rec.getColor());
					currentBrush.onSelect(rec.getSize(), false);
					view.drawPathOnLayer(rec.getPath());

				} else if (rec.getType() > 0 && rec.getType() <= 13) {

					view.applyEffectToLayer(rec);

				} else if (rec.getType() == 14) {

					view.drawIconOnLayer(rec);

				} else if (rec.getType() == 15) {

					view.drawIconOnLayer(rec);

				} else if (rec.getType() == 16) {

					view.drawIconOnLayer(rec);							
				}

				position++;
				view.redraw();
				controller.resume();
			}
		}
	}
	
	public void replay(){
		// Draws entries 0 to position-1 in order onto the layer, without clearing it first. Every
		// slot below position must be non-null.
		for(int i=0; i < position; i++){

			MarkerRecord rec = entries[i];

			if (rec.getType() < 14) {//types below 14 are drawn with the brush of that index
				controller.selectBrush(rec.getType());
				currentBrush = controller.getCurrentBrush();
			}

			if (entries[i].getType() == 1) {

				currentBrush.onSelect(rec.getSize(), false);
				view.drawPathStroke(rec.getPath());

			} else if (rec.getType() == 0) {

				currentBrush.changeColor(rec.getColor());
				currentBrush.onSelect(rec.getSize(), false);
				view.drawPathOnLayer(rec.getPath());

			} else if (rec.getType() > 0 && rec.getType() <= 13) {

				view.applyEffectToLayer(rec);

			} else if (rec.getType() == 14) {

				view.drawIconOnLayer(rec);

			} else if (rec.getType() == 15) {

				view.drawIconOnLayer(rec);

			} else if (rec.getType() == 16) {

				view.drawIconOnLayer(rec);				
			}
		}
	}

	public boolean undo() {

		controller.suspend();
		// From position 1 the layer is cleared and nothing is replayed, which leaves it empty.
		// From 0 the clamp skips any redraw. The result is true in every case.
		position--;
		if(position<0) position =0;
		else {
		  view.clearLayer();
		  replay();
		}
		controller.resume();
		return true;
	}	
}
