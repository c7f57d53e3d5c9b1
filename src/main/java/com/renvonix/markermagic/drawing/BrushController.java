/*
 * Owns the array of brushes and the current one, and reports every selection to up to two
 * BrushListeners: the drawing view given at construction and the toolbar set through setListener.
 * startMode 0 builds only the blur marker at index 0 and the eraser at index 1; startMode 1 also
 * builds twelve drawable markers at indices 2 to 13. suspend stores the current brush's id and
 * resume reselects brushes at that id, so each brush's id has to equal its slot in the array.
 */
package com.renvonix.markermagic.drawing;

import android.content.Context;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.screen.DrawingView;
import com.renvonix.markermagic.screen.ToolbarScreen;

public class BrushController {
	public interface BrushListener 
	{
		public void onBrushChanged(Brush brush);
	}
	
	Brush	current;//current brush 
	BrushListener view;
	int activeIndex;
	BrushListener listener;

	/**
	 * One id per drawable brush: brushIds[i] goes to brush i+2, so 12 entries cover indices
	 * 2..13.
	 */
	int[] brushIds = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, };

	Context context;
	Brush[] brushes; //available brushes
	private int drawableBrushCount;

	public BrushController(DrawingView view,Context context,MarkerMagicMainActivity activity) {

		this.context = context;
		this.view = view;
		
		if (activity.startMode == 0) {
			brushes = new Brush[2];
			brushes[0] = new BlurMarker(this);
			brushes[1] = new EraserMarker(this);

			current = brushes[0];//start off with blur marker

			brushes[0].init();
			brushes[1].init();

			drawableBrushCount = 0;

		} else if (activity.startMode == 1) {
			initBrushes(activity);
		}
	}

	private void initBrushes(MarkerMagicMainActivity activity)
	{
		brushes = new Brush[14];

		brushes[0] = new BlurMarker(this);
		brushes[1] = new EraserMarker(this);

		// Runs for i 0 to 11: i 0 fills brushes[2] with id 2 and ordinal 1, and i 11 fills
		// brushes[13] with id 13 and ordinal 12.
		for(int i = 0; i < brushes.length - 2; i++) {
		   brushes[i+2] = new DrawableMarker(this,context,brushIds[i],(i+1),activity);
		}

		current = brushes[0];//start off with blur marker

		// init runs only once every slot is filled and current is set.
		for(int i = 0; i < brushes.length; i++) {
			brushes[i].init();
		}

		drawableBrushCount = 12; 
	}

	public int getDrawableBrushCount()
	{
		return drawableBrushCount;
	}

	public void selectBrush(int index)
	{
		current = brushes[index];
		notifyListeners();
	}

	public void setListener(ToolbarScreen toolbarScreen)
	{
		listener=toolbarScreen;
	}

	public Brush getDefaultBrush()
	{
		return brushes[0];
	}

	public Brush getCurrentBrush()
	{
		return current;
	}

	public void suspend()
	{
		activeIndex=current.getId();
		current.deactivate();		
	}

	public void resume()
	{
		// Before any suspend, activeIndex is 0, so this restores the blur marker.
		current = brushes[activeIndex];
		current.activate();
		notifyListeners();
	}
	
	public void notifyListeners()
	{
		// Either listener may be null; each one present is told of the current brush.
		if (view != null) {
			view.onBrushChanged(current);
		}
		
		if (listener != null) {
			listener.onBrushChanged(current);
		}
	}
}
