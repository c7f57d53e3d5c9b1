/*
 * A modal HSV colour picker drawn over the view for the default marker brush. The constructor
 * reads the marker's colour into an HSV triple plus a separate alpha. It then lays out a
 * saturation/value square, a vertical hue bar, a row of preset swatches and a round preview, and
 * builds the shaders that paint them. handleTouch chooses a region on ACTION_DOWN and routes later
 * events to that region's handler, which edits hsv, rebuilds the square's shader when the hue
 * changes and repaints the preview. Tapping the preview, or releasing after picking a swatch,
 * writes the colour back to the marker and calls view.setState(9).
 */
package com.renvonix.markermagic.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.MyView;
import com.renvonix.markermagic.drawing.BlurMarker;
import com.renvonix.markermagic.drawing.BrushController;
import com.renvonix.markermagic.util.Util;
import com.kkfka.jafkajfahk.R;

public class ColorPicker {
	private MyView view;
	private BrushController colorSource;
	private BlurMarker marker;
	/**
	 * Current colour as hue, saturation and value; alpha is kept apart in alpha and merged back in
	 * by currentColor.
	 */
	private final float[] hsv = new float[3];
	/**
	 * Pure hue with saturation and value fixed at 1, converted to the opaque colour that the
	 * square's horizontal gradient fades to.
	 */
	private final float[] hueHsv = new float[] { 1.0f, 1.0f, 1.0f };
	private final float[] scratchHsv = new float[] { 1.0f, 1.0f, 1.0f };
	private int opaqueColor;
	private int[] swatchColors = new int[] { Color.RED, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.BLUE, Color.YELLOW };
	private int alpha;
	/**
	 * Colour of the swatch picked during this gesture, or -2 for none; reset on every ACTION_DOWN
	 * so the same swatch can be picked again.
	 */
	private int selectedSwatch = -2;
	/**
	 * Region captured at ACTION_DOWN, one of the constants below, or -1 when no region has been
	 * captured.
	 */
	private int touchTarget = -1;
	private LinearGradient valueGradient;
	private Shader hueGradient;
	private ComposeShader satValShader;
	private LinearGradient hueBarShader;
	private float ringRadius;
	private float margin, thumbX, thumbY;
	private RectF satValRect, hueRect, backgroundRect;
	private Rect previewRect, swatchRect;
	private Drawable checkmark;
	private Paint ringPaint, fillPaint, satValPaint, swatchPaint, previewPaint, blackPaint;
	private static final int HUE_BAR = 1, SAT_VAL = 0, PREVIEW = 3, SWATCHES = 4;

	public ColorPicker(Context context, MyView view, BrushController brushController) {
		this.view = view;
		this.colorSource = brushController;
		// Inset in pixels that keeps the thumb and the saturation/value mapping away from the
		// square's edges; layout uses its own local margin instead.
		margin = 5 * MarkerMagicMainActivity.density;
		checkmark = ContextCompat.getDrawable(context, R.drawable.checkmark);
		brushController.selectBrush(0);
		// The cast throws ClassCastException unless the default brush is a BlurMarker.
		marker = (BlurMarker) brushController.getDefaultBrush();
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(5);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2 * MarkerMagicMainActivity.density);
		ringPaint.setColor(Color.WHITE);
		ringRadius = 4 * MarkerMagicMainActivity.density;
		satValPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		satValPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		satValPaint.setStrokeWidth(5);
		swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		swatchPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		swatchPaint.setStrokeWidth(5);
		previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		previewPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		previewPaint.setStrokeWidth(5);
		blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setColor(Color.BLACK);
		swatchPaint.setColor(marker.getColor());
		previewPaint.setColor(marker.getColor());
		opaqueColor = marker.getColor();
		opaqueColor |= 0xff000000;
		Color.colorToHSV(marker.getColor(), hsv);
		alpha = Color.alpha(marker.getColor());
		// layout has to run before the shaders below, because every gradient is anchored to
		// satValRect or hueRect.
		layout();
		hueHsv[0] = getHue();
		int opaqueHue = Color.HSVToColor(hueHsv);
		// Multiplying a vertical white-to-black gradient by a horizontal white-to-hue gradient
		// gives white at top-left, the pure hue at top-right and black along the bottom, so x
		// reads as saturation and y as value.
		valueGradient = new LinearGradient(satValRect.left, satValRect.top, satValRect.left, satValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		hueGradient = new LinearGradient(satValRect.left, satValRect.top, satValRect.right, satValRect.top, Color.WHITE, opaqueHue, Shader.TileMode.CLAMP);
		satValShader = new ComposeShader(valueGradient, hueGradient, PorterDuff.Mode.MULTIPLY);
		satValPaint.setShader(satValShader);
		hueBarShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.right, hueRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Color.HSVToColor(scratchHsv);
		// Stops run top to bottom in the order handleHueTouch maps them: the top is hue 360 (red),
		// one sixth down is 300 (magenta), halfway is 180 (cyan), and the bottom returns to red.
		int hues[] = new int[] { 0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000 };
		hueBarShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom, hues, null, Shader.TileMode.CLAMP);
		fillPaint.setShader(hueBarShader);
		swatchPaint.setColor(marker.getColor());
		previewPaint.setColor(marker.getColor());
		// place the thumb at the current saturation (x) and value (y) inside the inset square
		thumbX = getSaturation() * (satValRect.width() - 2 * margin) + satValRect.left + margin;
		// Value 1 puts the thumb on the top inset edge; with a 540 px square and margin 10,
		// saturation 0.5 lands at left + 10 + 260 = left + 270.
		thumbY = (1.0f - getValue()) * (satValRect.height() - 2 * margin) + (satValRect.top + margin);
	}

	/**
	 * Sizes everything from the square side s, which is half the view's width in portrait or half
	 * its height in landscape. The hue bar is s/4 wide after an s/8 gap, and the swatch row is s/2
	 * tall after an s/12 gap, with the block centred on the view. For a 1080x1920 view at density
	 * 3, s is 540, the block is 742 px wide and 915 tall, and the square spans 169..709
	 * horizontally and 503..1043 vertically.
	 */
	private void layout() {
		satValRect = new RectF();
		hueRect = new RectF();
		previewRect = new Rect();
		swatchRect = new Rect();
		backgroundRect = new RectF();
		boolean ads = view.getActivity().adsEnabled;
		boolean landscape = view.getWidth() > view.getHeight();
		Rect tempSize = new Rect();
		Rect tempHue = new Rect();
		int centerX = view.getWidth() / 2;
		int centerY = view.getHeight() / 2;
		int satValSize = landscape ? view.getHeight() / 2 : view.getWidth() / 2;
		int hueSize = satValSize / 4;
		int bleed = satValSize / 8;
		int swatchHeight = satValSize / 4;
		int previewSize = swatchHeight * 2;
		int margin = (int) (10 * MarkerMagicMainActivity.density);
		int swatchGap = satValSize / 12;
		int width = satValSize + hueSize + bleed;
		int height = satValSize + swatchGap + previewSize + 2 * margin;
		int left = centerX - width / 2;
		int top = centerY - height / 2;
		// in landscape with ads the picker sits at the bottom and the preview moves beside it
		if (landscape && ads) {
			// Puts the panel's bottom edge one margin above the view's bottom; the swatch row
			// shrinks to s/4.
			top = view.getHeight() - (satValSize + swatchGap + swatchHeight + 2 * margin);
			previewSize = swatchHeight;
		}
		satValRect.set(left, top, left + satValSize, top + satValSize);
		tempSize.set((int) satValRect.right, top, (int) (satValRect.right + bleed), top + satValSize);
		hueRect.set(tempSize.right, top, tempSize.right + hueSize, top + satValSize);
		tempHue.set(left, (int) satValRect.bottom, left + width, (int) (satValRect.bottom + swatchGap));
		swatchRect.set((int) satValRect.left, tempHue.bottom, (int) hueRect.right, tempHue.bottom + previewSize);
		backgroundRect.set(satValRect.left - margin, satValRect.top - margin, hueRect.right + margin, swatchRect.bottom + margin);
		// By default the preview is a 2 * swatchHeight square centred horizontally on the panel's
		// bottom edge, so half of it hangs below the panel.
		previewRect.set(centerX - swatchHeight, (int) (backgroundRect.bottom - swatchHeight), centerX + swatchHeight, (int) (backgroundRect.bottom + swatchHeight));
		if (landscape && ads) previewRect.set((int) hueRect.right + margin / 2, (int) backgroundRect.centerY() - swatchHeight, (int) hueRect.right + margin / 2 + swatchHeight * 2, (int) (swatchHeight + backgroundRect.centerY()));
		// The checkmark fills the middle half of the preview, inset by a quarter of its width on
		// each side.
		int offset = previewRect.width() / 4;
		Rect checkRect = new Rect(previewRect);
		checkRect.inset(offset, offset);
		checkmark.setBounds(checkRect);
		// Reports the panel's top edge to the view, only when ads are enabled.
		if (ads) view.setAdTop(backgroundRect.top);
	}

	private void setHue(float hue) {
		hsv[0] = hue;
	}

	/**
	 * Replaces the alpha byte of the HSV colour with the stored alpha; hue 0, saturation 1 and
	 * value 1 with alpha 128 give 0x80FF0000.
	 */
	private int currentColor() {
		return (Color.HSVToColor(hsv) & 0x00ffffff) | (alpha << 24);
	}

	private void setSaturation(float sat) {
		hsv[1] = sat;
	}

	/**
	 * Swatches sit on a grid step of (width + spacing/2) / n. Each is drawn as a circle of radius
	 * spacing/3, with a dark copy offset by one dp as its shadow. For a 742 px row of six colours,
	 * spacing is 123, radius 41 and step 133, so centres fall at left + 41 + 133i and top + 66.
	 */
	private void drawSwatches(Canvas canvas) {
		int left = swatchRect.left;
		int top = swatchRect.top;
		int width = swatchRect.width();
		int swatchSpacing = width / swatchColors.length;
		int swatchRadius = swatchSpacing / 3;
		int stepSize = (width + swatchSpacing / 2) / swatchColors.length;
		swatchPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		for (int i = 0; i < swatchColors.length; i++) {
			int x = i * stepSize + left + swatchRadius, y = top + stepSize / 2;
			swatchPaint.setColor(Color.BLACK);
			// setAlpha after setColor overrides the alpha that setColor applied, giving a
			// translucent black shadow.
			swatchPaint.setAlpha(100);
			canvas.drawCircle(x + 1 * MarkerMagicMainActivity.density, y + 1 * MarkerMagicMainActivity.density, swatchRadius, swatchPaint);
			swatchPaint.setColor(swatchColors[i]);
			swatchPaint.setAlpha(255);
			canvas.drawCircle(x, y, swatchRadius, swatchPaint);
		}
	}

	/**
	 * Maps y on the hue bar linearly onto 360..0 degrees using the square's top and height, which
	 * hueRect shares. A touch halfway down gives 360 - 180 = 180, cyan. y is clamped to the bar,
	 * and 360 is folded to 0. Every accepted event rebuilds the square's shader for the new hue
	 * and repaints the preview, keeping the current saturation and value.
	 */
	private void handleHueTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			float mappedY = event.getY();
			if (mappedY < hueRect.top) mappedY = hueRect.top;
			if (mappedY > hueRect.bottom) mappedY = hueRect.bottom - 0.001f;
			float degree = 360.0f / satValRect.height();
			float hue = 360.0f - (mappedY - satValRect.top) * degree;
			if (hue == 360) hue = 0;
			setHue(hue);
			hueHsv[0] = hue;
			int opaqueHue = Color.HSVToColor(hueHsv);
			valueGradient = new LinearGradient(satValRect.left, satValRect.top, satValRect.left, satValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			hueGradient = new LinearGradient(satValRect.left, satValRect.top, satValRect.right, satValRect.top, Color.WHITE, opaqueHue, Shader.TileMode.CLAMP);
			satValShader = new ComposeShader(valueGradient, hueGradient, PorterDuff.Mode.MULTIPLY);
			satValPaint.setShader(satValShader);
			previewPaint.setColor(currentColor());
		}
	}

	private float getHue() {
		return hsv[0];
	}

	private void setValue(float val) {
		hsv[2] = val;
	}

	/**
	 * Clamps the touch into the square inset by margin, then maps x to saturation 0..1 from left
	 * to right and y to value 1..0 from top to bottom. With a 540 px square and margin 10, a touch
	 * 280 px right of the left edge gives saturation 270/520, about 0.52. The thumb follows the
	 * clamped point, and no action check is made, so ACTION_DOWN already changes the colour.
	 */
	private void handleSatValTouch(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (x < satValRect.left + margin) x = satValRect.left + margin;
		if (x > satValRect.right - margin) x = satValRect.right - margin;
		if (y < satValRect.top + margin) y = satValRect.top + margin;
		if (y > satValRect.bottom - margin) y = satValRect.bottom - margin;
		float xray = x - (satValRect.left + margin);
		float yray = y - (satValRect.top + margin);
		setSaturation(xray / (satValRect.width() - margin * 2));
		setValue(1.0f - (yray / (satValRect.height() - margin * 2)));
		thumbX = x;
		thumbY = y;
		previewPaint.setColor(currentColor());
	}

	private float getSaturation() {
		return hsv[1];
	}

	/**
	 * Commits only on ACTION_UP: writes the colour, alpha included, to the marker and switches the
	 * view to state 9.
	 */
	private void commitColor(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			marker.setColor(currentColor());
			view.setState(9);
		}
	}

	private float getValue() {
		return hsv[2];
	}

	/**
	 * Hit-tests swatch centres recomputed with a radius of a quarter spacing, passing twice that
	 * radius to Util.isWithinRadius; the first match wins. For a 742 px row the radius is 30, and
	 * centres are at left + 30 + 133i, top + 66.
	 */
	private void handleSwatchTouch(MotionEvent event) {
		int touchX = (int) event.getX(), touchY = (int) event.getY();
		int left = swatchRect.left;
		int top = swatchRect.top;
		int width = swatchRect.width();
		int swatchSpacing = width / swatchColors.length;
		int swatchRadius = swatchSpacing / 4;
		int stepSize = (width + swatchSpacing / 2) / swatchColors.length;
		int touchedColor = -2;
		for (int i = 0; i < swatchColors.length; i++) {
			int x = i * stepSize + left + swatchRadius, y = top + stepSize / 2;
			if (Util.isWithinRadius(touchX, x, touchY, y, swatchRadius * 2)) {
				touchedColor = swatchColors[i];
				break;
			}
		}
		if (touchedColor != -2 && touchedColor != selectedSwatch) {
			selectedSwatch = touchedColor;
			setSaturation(1.0f / satValRect.width() * (touchX - satValRect.left));
			setValue(1.0f - 1.0f / satValRect.height() * (touchY - satValRect.top));
			// colorToHSV replaces all three hsv entries with the swatch's own values; alpha is
			// left unchanged.
			Color.colorToHSV(selectedSwatch, hsv);
			hueHsv[0] = hsv[0];
			int opaqueHue = Color.HSVToColor(hueHsv);
			valueGradient = new LinearGradient(satValRect.left, satValRect.top, satValRect.left, satValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			hueGradient = new LinearGradient(satValRect.left, satValRect.top, satValRect.right, satValRect.top, Color.WHITE, opaqueHue, Shader.TileMode.CLAMP);
			satValShader = new ComposeShader(valueGradient, hueGradient, PorterDuff.Mode.MULTIPLY);
			satValPaint.setShader(satValShader);
			previewPaint.setColor(currentColor());
		}
		// The colour commits on release whenever a swatch was picked during this gesture, even if
		// the finger has since left the swatches.
		if (event.getAction() == MotionEvent.ACTION_UP && selectedSwatch != -2) {
			marker.setColor(currentColor());
			view.setState(9);
		}
	}

	/**
	 * Draws bottom to top: white panel, square, hue bar, preview shadow and preview, checkmark,
	 * thumb ring, then swatches. The preview paint is borrowed for the shadow, so its colour is
	 * saved and restored. The final setAlpha(255) shows the preview opaque whatever the stored
	 * alpha.
	 */
	public void draw(Canvas canvas) {
		swatchPaint.setColor(Color.WHITE);
		swatchPaint.setStyle(Paint.Style.FILL);
		float corner = 3 * MarkerMagicMainActivity.density;
		canvas.drawRoundRect(backgroundRect, corner, corner, swatchPaint);
		canvas.drawRoundRect(satValRect, corner, corner, satValPaint);
		canvas.drawRoundRect(hueRect, corner, corner, fillPaint);
		int stroke = previewPaint.getColor();
		previewPaint.setColor(Color.BLACK);
		previewPaint.setAlpha(100);
		canvas.drawCircle(previewRect.centerX() + 2 * MarkerMagicMainActivity.density, previewRect.centerY() + 2 * MarkerMagicMainActivity.density, previewRect.width() / 2, previewPaint);
		previewPaint.setColor(stroke);
		previewPaint.setAlpha(255);
		canvas.drawCircle(previewRect.centerX(), previewRect.centerY(), previewRect.width() / 2, previewPaint);
		checkmark.draw(canvas);
		canvas.drawCircle(thumbX, thumbY, ringRadius, ringPaint);
		drawSwatches(canvas);
	}

	/**
	 * On ACTION_DOWN the region is chosen by priority: preview circle, swatch row, square, then
	 * hue bar, so the preview wins where it overlaps the panel. On ACTION_UP, swatches and preview
	 * commit, and a touchTarget still at -1 closes the picker without writing the colour. Gestures
	 * on the square and hue bar just end, leaving the picker open.
	 */
	public void handleTouch(MotionEvent event) {
		int touchX = (int) event.getX(), touchY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectedSwatch = -2;
			if (Util.isWithinRadius(touchX, previewRect.centerX(), touchY, previewRect.centerY(), previewRect.width() / 2)) touchTarget = PREVIEW;
			else if (swatchRect.contains(touchX, touchY)) touchTarget = SWATCHES;
			else if (satValRect.contains(touchX, touchY)) touchTarget = SAT_VAL;
			else if (hueRect.contains(touchX, touchY)) touchTarget = HUE_BAR;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touchTarget == SWATCHES) handleSwatchTouch(event);
			else if (touchTarget == PREVIEW) commitColor(event);
			else if (touchTarget == -1) view.setState(9);
			// Resetting here means the dispatch below never sees ACTION_UP; it runs only for DOWN
			// and MOVE.
			touchTarget = -1;
		}
		if (touchTarget == SAT_VAL) handleSatValTouch(event);
		else if (touchTarget == HUE_BAR) handleHueTouch(event);
		else if (touchTarget == SWATCHES) handleSwatchTouch(event);
	}
}
