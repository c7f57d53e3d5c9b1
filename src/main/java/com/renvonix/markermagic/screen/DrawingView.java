/*
 * Keeps a drawing in bitmaps and turns touch gestures into strokes. baseBitmap holds the
 * background, layerBitmap the committed strokes and strokePath the stroke in progress, and draw2
 * stacks them in that order. Touches are mapped into bitmap space, then startStroke,
 * continueStroke and finishStroke build either a smoothed path (brushes 0 and 1) or a trail of
 * stamped drawables (other brushes). finishStroke hands the result to UndoHistory. BrushController
 * reports brush changes through onBrushChanged, which supplies the paints that path drawing uses.
 */
package com.renvonix.markermagic.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.MyView;
import com.renvonix.markermagic.drawing.Brush;
import com.renvonix.markermagic.drawing.BrushController;
import com.renvonix.markermagic.drawing.MarkerRecord;
import com.renvonix.markermagic.drawing.Stroke;
import com.renvonix.markermagic.drawing.UndoHistory;
import com.renvonix.markermagic.util.Util;
import com.kkfka.jafkajfahk.R;

public class DrawingView extends ScreenView implements BrushController.BrushListener {
	float density;
	/**
	 * Defaults only; the constructor replaces both with density-scaled values, such as 8 and 16 px
	 * at density 2.
	 */
	static int touchSlop = 4, minDrawDistance = 4;
	protected boolean touching;
	private Canvas cacheCanvas, layerCanvas, bufferCanvas;
	private Paint strokePaint, outlinePaint, layerPaint;
	private Paint colorPaint;
	Brush brush;
	BrushController brushController;
	public UndoHistory history;
	private Path strokePath;
	private MarkerMagicMainActivity activity;
	private int brushColor = Color.RED;
	public boolean active, blank;
	/**
	 * baseBitmap is RGB_565, so the background has no alpha; layerBitmap holds the committed
	 * strokes over it.
	 */
	public Bitmap layerBitmap, baseBitmap, overlayBitmap;
	long lastInvalidate = 0;
	int dirtyWidth, dirtyHeight;
	Stroke pathRecorder;
	boolean cooldown;
	long cooldownStart;
	/**
	 * moved marks that the stroke has content to commit; pendingStart lets the first move of a
	 * path stroke through without the slop check.
	 */
	private boolean savedActive, moved, drawing, pendingStart, rotated;
	boolean rotatable = true, recordPath = true;
	public int bgColor = Color.BLACK, shapeType = 0, styleId = 0, brushLevel, backgroundType = 0;
	private float rawX, rawY, prevRawX, prevRawY, lastX, lastY;

	public DrawingView(Context context, MyView glview, MarkerMagicMainActivity act) {
		super(context, glview);
		activity = act;
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = (int) (4 * density);
		minDrawDistance = (int) (8 * density);
		pathRecorder = new Stroke();
		brushController = new BrushController(this, context, act);
		brush = brushController.getCurrentBrush();
		history = new UndoHistory(this, context);
		history.setController(brushController);
		strokePath = new Path();
		layerPaint = new Paint(Paint.DITHER_FLAG);
		colorPaint = new Paint();
		colorPaint.setColor(brushColor);
		active = true;
	}

	private void startStroke(float x, float y) {
		// ignore touches for a second after a stroke was committed
		if (cooldown) {
			if (Util.now() - cooldownStart <= 1000) return;
			cooldown = false;
		}
		drawing = true;
		pendingStart = true;
		lastX = x;
		lastY = y;
		if (recordPath) {
			pathRecorder.clear();
			pathRecorder.addPoint(x, y);
		}
		// Brushes 0 and 1 grow a path; any other id stamps a drawable at each point, starting
		// here, so even a tap with no movement gets committed.
		if (brush.getId() == 0 || brush.getId() == 1) {
			strokePath.reset();
			strokePath.moveTo(x, y);
		} else {
			// Also discards the point recorded just above, so the stamp trail starts with exactly
			// this one.
			pathRecorder.clear();
			stampAt(x, y);
			pathRecorder.addPoint(x, y);
			moved = true;
			pendingStart = false;
		}
	}

	 private void continueStroke(float x, float y) {
		 if (drawing) {
			 // dx and dy are compared with the thresholds separately; a step counts when either
			 // axis reaches one.
			 float dx = Math.abs(x - lastX), dy = Math.abs(y - lastY);
			 if (brush.getId() != 0 && brush.getId() != 1) {
				 if (dx >= minDrawDistance || dy >= minDrawDistance) {
					 stampAt(x, y);
					 view.invalidate();
					 pathRecorder.addPoint(x, y);
				 }	
			 } else if (pendingStart) {
				 moved = true;
				 pendingStart = false;
				 // Each quadTo uses the previous point as its control and ends midway to the new
				 // one, so successive curves meet smoothly; moving from (100, 100) to (120, 140)
				 // appends quadTo(100, 100, 110, 120).
				 strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
				 if (rotatable) view.invalidate();
				 else view.invalidate((int) (lastX - 40), (int) (lastY - 40), (int) ((lastX + x) / 2) + 40, (int) ((lastY + y) / 2) + 40);
				 lastX = x;
				 lastY = y;
				 if (recordPath) pathRecorder.addPoint(x, y);
			 } else if (dx >= touchSlop || dy >= touchSlop) {
				 strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
				 // The dirty box pads the segment by its own extent plus 60 px, so a 20 x 40 move
				 // pads by 80 and 100.
				 dirtyWidth = (int) dx + 60;
				 dirtyHeight = (int) dy + 60;
				 // When the bitmap is drawn rotated, the box is built from the raw screen
				 // positions of this event and the previous one, because invalidation works in
				 // screen space.
				 if (rotatable && rotated) view.invalidate((int) (prevRawX - dirtyWidth), (int) (prevRawY - dirtyHeight), (int) ((rawX + prevRawX) / 2) + dirtyWidth, (int) ((rawY + prevRawY) / 2) + dirtyHeight);
				 else view.invalidate((int) (lastX - dirtyWidth), (int) (lastY - dirtyHeight), (int) ((lastX + x) / 2) + dirtyWidth, (int) ((lastY + y) / 2) + dirtyHeight);
				 lastX = x;
				 lastY = y;
				 if (recordPath) pathRecorder.addPoint(x, y);
				 lastInvalidate = Util.now();
			 } else if (Util.now() - lastInvalidate >= 100) { 
				 lastInvalidate = Util.now();
				 view.postInvalidate();
			 }
		 }
	 }
	 
	 /**
	  * Commits only a stroke that produced content. Brush 0 is painted onto the layer here,
	  * outline first and then fill; brush 1 goes to the history without being painted. Path
	  * brushes store either the recorded points or the path, while stamp brushes store both. After
	  * that, the gesture state is reset in every case and the view is put into state 9.
	  */
	 private void finishStroke() {
		 if (moved && !cooldown) {
			 cooldown = true;
			 cooldownStart = Util.now();
			 drawing = false;
			 if (brush.getId() == 0 || brush.getId() == 1) {
				 if (brush.getId() != 1) {
					 strokePaint.setXfermode(null);
					 layerCanvas.drawPath(strokePath, outlinePaint);
					 layerCanvas.drawPath(strokePath, strokePaint);
				 }
				 if (recordPath) history.addStroke(brush.getId(), new Stroke(pathRecorder), brushColor, brushLevel);
				 else history.addPathStroke(brush.getId(), strokePath, brushColor, brushLevel);
			 } else history.addStyledStroke(brush.getId(), strokePath, new Stroke(pathRecorder), brushColor, brushLevel);
		 }
		 moved = false;
		 pendingStart = false;
		 // A new Path rather than reset(), so the path handed to the history above is left
		 // untouched.
		 strokePath = new Path();
		 strokePath.reset();
		 view.setState(9);
		 cooldown = false;
	 }

	public BrushController getBrushController() {
		return brushController;
	}

	public void stampAt(float x, float y) {
		Drawable normalDrawable = brush.getDrawableAt(x, y);
		normalDrawable.draw(layerCanvas);
	}

	public void newDrawing(int mode) {
		backgroundType = mode;
		if (mode > 0) drawBackgroundImage(mode);
		else blank = true;
	}

	public void allocate(int width, int height) {
		// The bitmaps are always portrait: a landscape size is swapped and rotated records the
		// swap, so 1920x1080 allocates 1080x1920. Only the first call allocates; later calls just
		// update rotated.
		if (rotatable) {
			if (width > height) {
				rotated = true;
				int temp = width;
				width = height;
				height = temp;
			} else rotated = false;
		}
		if (layerBitmap == null) {
			layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			layerCanvas = new Canvas(layerBitmap);
			baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bufferCanvas = new Canvas(baseBitmap);
			bufferCanvas.drawColor(bgColor);
			overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(overlayBitmap);
		}
	}

	/**
	 * Paints bgColor, then draws the bitmap at the offset, optionally turned 90 degrees about
	 * (width/2, width/2), then wipes the stroke layer and the history.
	 */
	public void loadBitmap(Bitmap bitmap, int xOffset, int yOffset, boolean rotate) {
		backgroundType = 1;
		bufferCanvas.save();
		bufferCanvas.drawColor(bgColor);
		if (rotate) bufferCanvas.rotate(90, view.getWidth() / 2, view.getWidth() / 2);
		bufferCanvas.drawBitmap(bitmap, xOffset, yOffset, null);
		bufferCanvas.restore();
		layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		history.clear();
	}

	/**
	 * Any mode above 0 draws the same banner drawable onto the background, stretched to the view.
	 */
	public void drawBackgroundImage(int mode) {
		view.getResources();
		Drawable bg = ContextCompat.getDrawable(appContext, R.drawable.mmbanner);
		bg.setBounds(0, 0, view.getWidth(), view.getHeight());
		bg.draw(bufferCanvas); 
		layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		history.clear();
	}

	public void clearAll() {
		bufferCanvas.drawColor(bgColor);
		layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	/**
	 * The -90 degree turn about (h/2, h/2), where h is the view height, maps bitmap point (bx, by)
	 * to screen (by, h - bx), which is the inverse of the mapping in handleTouch. While blank,
	 * bgColor covers everything drawn before it.
	 */
	public void draw2(Canvas c) {
		if (rotatable) {
			c.save();
			if (rotated) c.rotate(-90, view.getHeight() / 2, view.getHeight() / 2);
		}
		c.drawBitmap(baseBitmap, 0, 0, layerPaint);
		c.drawBitmap(layerBitmap, 0, 0, layerPaint);
		c.drawPath(strokePath, outlinePaint);
		c.drawPath(strokePath, strokePaint);
		if (blank)
			c.drawColor(bgColor);
		if (rotatable)
			c.restore();
	}

	public void drawPathToBuffer(Path p) {
		bufferCanvas.save();
		bufferCanvas.drawPath(p, outlinePaint);
		bufferCanvas.drawPath(p, strokePaint);
		bufferCanvas.restore();
	}

	public void handleTouch(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		rawX = event.getX();
		rawY = event.getY();
		// map screen coordinates into the rotated bitmap space
		if (rotatable && rotated) {
			// Screen (x, y) maps to (height - y, x), undoing draw2's rotation. For height 1080, a
			// touch at (100, 300) becomes (780, 100).
			x = view.getHeight() - y;
			y = event.getX();
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The first touch on a blank drawing wipes it, history included.
				if (blank) {
					clearCanvas();
					blank = false;
				}
				startStroke(x, y);
				view.invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(x, y);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				touching = false;
				view.invalidate();
				break;
		}
		// Saved after the switch, so the next continueStroke reads this event as the previous raw
		// position.
		prevRawX = rawX;
		prevRawY = rawY;
	}

	public void applyEffectToBuffer(MarkerRecord event) {
		event.getMarker().draw(bufferCanvas, brush.getDrawable(), density);
	}

	 @Override
	 public void onBrushChanged(Brush newBrush) {
		 brush = newBrush;
		 if (brush.getId() == 0 || brush.getId() == 1) {
			 strokePaint = newBrush.getFillPaint();
			 outlinePaint = newBrush.getStrokePaint();
			 brushColor = newBrush.getColor();
			 brushLevel = newBrush.getLevel();
		 }
	 }

	public void loadHistory(String text) {
		history.load(text, this);
	}

	public void setActive(boolean Active) {
		savedActive = active;
		active = Active;
	}

	public Brush getBrush() {
		return brush;
	}

	public void drawPathOnLayer(Path fullPath) {
		layerCanvas.drawPath(fullPath, outlinePaint);
		layerCanvas.drawPath(fullPath, strokePaint);
	}

	/**
	 * Event types 15, 16 and 17 select drawables 2, 3 and 4, and any other type selects 1; the
	 * drawable is stretched to the view.
	 */
	public void drawIconToBuffer(MarkerRecord ev) {
		int resId = 1;
		if (ev.getType() == 15) resId = 2;
		else if (ev.getType() == 16) resId = 3;
		else if (ev.getType() == 17) resId = 4;
		Drawable bg = activity.getBackgroundDrawable(resId);
		bg.setBounds(0, 0, view.getWidth(), view.getHeight());
		bg.draw(bufferCanvas);
	}

	/**
	 * The brush index is the text between the first character and the first "C", so "B12C..."
	 * selects brush 12, which then parses the whole string. A missing "C" or non-digits in that
	 * span throws.
	 */
	public void selectBrushFromId(String loadString) {
		int index = Integer.parseInt(loadString.substring(1, loadString.indexOf("C")));
		brushController.selectBrush(index);
		brushController.getCurrentBrush().parse(loadString);
	}

	/**
	 * Reads the default brush rather than the current one, as getBrushColor does.
	 */
	public int getBrushWidth() {
		return brushController.getDefaultBrush().level;
	}

	public void drawPathStroke(Path fullPath) {
		layerCanvas.save();
		layerCanvas.drawPath(fullPath, strokePaint);
		layerCanvas.restore();
	}

	/**
	 * Same type-to-drawable choice as drawIconToBuffer, drawn onto the stroke layer instead of the
	 * background.
	 */
	public void drawIconOnLayer(MarkerRecord ev) {
		int resId = 1;
		if (ev.getType() == 15) resId = 2;
		else if (ev.getType() == 16) resId = 3;
		else if (ev.getType() == 17) resId = 4;
		Drawable bg = activity.getBackgroundDrawable(resId);
		bg.setBounds(0, 0, view.getWidth(), view.getHeight());
		bg.draw(layerCanvas);
	}

	public int getBrushColor() {
		return brushController.getDefaultBrush().color;
	}

	public void applyEffectToLayer(MarkerRecord event) {
		event.getMarker().draw(layerCanvas, brush.getDrawable(), density);
	}
	
	/**
	 * While blank, undo only reveals the hidden drawing and leaves the history alone; otherwise
	 * the view redraws only when the history reports a change.
	 */
	public void undo() {
		if (blank) {
			blank = false;
		} else if (history.undo()) {
			view.invalidate();
		}
	}
	
	public void redo() {
		history.redo();
	}
	
	/**
	 * Also drops the activity's saved URI; the background is cleared and then refilled with
	 * bgColor.
	 */
	public void clearCanvas() {
		activity.savedUri = null;
		history.clear();
		active = true;
		layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bufferCanvas.drawColor(bgColor);
	}

	/**
	 * Clears the stroke layer and undoes one history step; always returns null.
	 */
	public Bitmap flushBitmap() {
		clearLayer();
		history.undo();
		return null;
	}
	
	public void clearLayer() {
		layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	public void redraw() {
		view.invalidate();
	}

	public String getHistoryText() {
		return history.serialize();
	}

	public String getActiveToolText() {
		return brushController.getCurrentBrush().toString();
	}
}
