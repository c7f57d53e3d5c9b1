/*
 * Builds and runs the bottom toolbar: a row of six buttons, a hidden row of six brush-size
 * buttons, and the colour button. It registers as the BrushController's listener so its cached
 * brush, colour, level and paint follow every selection. Clicks become numeric setState calls on
 * the view, undo, redo and menu calls, or calls into the activity, and most actions end in state
 * 9. layout(width, height) has to run before clicks arrive, because only layout sets brushSizeRow,
 * which handleButton reads first. layout also sets the static button sizes that BrushSizeView
 * reads.
 */
package com.renvonix.markermagic.screen;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.MyView;
import com.renvonix.markermagic.util.Util;
import com.renvonix.markermagic.drawing.Brush;
import com.renvonix.markermagic.drawing.BrushController;
import com.kkfka.jafkajfahk.R;

public class ToolbarScreen extends ScreenView implements View.OnClickListener,BrushController.BrushListener {

	public enum ToolButton
	{
		BTN_COLOR, BTN_BRUSH, BTN_ERASER, BTN_UNDO, BTN_REDO, BTN_NEW, BTN_MENU
	}
	int[] buttonIds;
	int[] brushButtonIds;
	private boolean updating;

	// brush index of the eraser
	public static int eraserBrush = 1;
	public static int maxBrushIndex = 5;

	private float buttonHeight;
	private int padding;

	static int panelWidth;
	static int panelY;
	Button[] buttons;
	Button[] brushSizeButtons;
	LinearLayout buttonRow;//top row
	LinearLayout brushSizeRow;//second for brushsizes
	float barY;
	Drawable[] brushIcons;
	Brush currentBrush;
	int currentColor;
	Paint currentPaint;
	int currentLevel;
	float density;
	BrushController brushController;
	MarkerMagicMainActivity activity;
	static int buttonHeightPx;
	static int buttonWidthPx;	
	static int originX;
	static int originY;
	ColorButton colorButton;

	public ToolbarScreen(Context context, MyView view, BrushController controller,MarkerMagicMainActivity activity)
	{
		super(context, view);

		// These two arrays pair by position with the types and drawables set up in layout, so each
		// must keep six entries.
		buttonIds = new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		brushButtonIds = new int[] { R.id.bbutton1, R.id.bbutton2, R.id.bbutton3, R.id.bbutton4, R.id.bbutton5, R.id.bbutton6 };
		this.activity = activity;

		density = context.getResources().getDisplayMetrics().density;

		// Only when the controller's drawableBrushCount is above 0, i.e. startMode 1. This runs before
		// layout(), so it reads the static origin and button sizes as they stand then.
		if (controller.getDrawableBrushCount() > 0) {
			loadBrushIcons(controller);
		}

		brushController = controller;
		// Registering before caching means later selections reach onBrushChanged, which refreshes
		// these same four fields.
		brushController.setListener(this);
		currentBrush = brushController.getCurrentBrush();
		currentColor = currentBrush.getColor();
		currentLevel = currentBrush.getLevel();
		currentPaint = currentBrush.getStrokePaint();
	}

	private void selectBrushSize(int i)
	{
		// The button index, 0 to 5, is passed as the size, with followDefaults set to true.
		currentBrush.onSelect(i, true);
		view.setState(9);
		brushSizeRow.setVisibility(View.GONE);
	}

	private int getIconRes(ToolButton type) {

		int res;

		switch(type) {

			case BTN_COLOR:
				res = R.drawable.button;
				break;

			case BTN_BRUSH:
				res = R.drawable.brush_size_button;
				break;

			case BTN_REDO:
				res = R.drawable.btn_redo;
				break;

			case BTN_UNDO:
				res = R.drawable.btn_undo;
				break;

			case BTN_NEW:
				res = R.drawable.btn_new;
				break;

			case BTN_MENU:
				res = R.drawable.btn_file;
				break;

			// BTN_ERASER has no case of its own and falls through to the brush icon.
			default:
				res = R.drawable.btn_brush;
				break;				
		}

		return res;
	}

	private void updateColorButton() {

		// colorButton is null until layout finds it, and setBrush fails until init has created its
		// paints; the catch lets brush changes that arrive earlier pass without updating the
		// button.
		try {

			colorButton.setBrush(currentBrush);

		} catch ( NullPointerException e ) { }
	}

	public class ToolButtonClickListener implements View.OnClickListener {    

		ToolButton type;
		Button button;

		ToolButtonClickListener(ToolButton type, Button button) {
			this.type = type;
			this.button = button;
			// Creating the listener is enough to wire the button.
			button.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			handleButton(type);
		}	
	}

	void redo()
	{
		view.redo();
		view.setState(9);
	}

	void undo()
	{
		// updating blocks a second undo from starting while view.undo is still running.
		if ( !updating ) {
			
			updating = true;
			view.undo();
			
			if ( view.drawingState != 9 ) {
				view.setState(9);
			}
			
			updating = false;
		}
	}

	void selectEraser()
	{
		// Ids are compared because BrushController keeps each brush's id equal to its index, so
		// eraserBrush is both.
		if ( currentBrush.getId() != eraserBrush ) {

			brushController.selectBrush(eraserBrush);
			view.setState(9);
		}
	}

	void selectColor()
	{
		// From the eraser, this button returns to brush 0 without opening state 8.
		if ( currentBrush.getId() == eraserBrush ) {
			
			brushController.selectBrush(0);
			view.setState(9);

		} else {

			view.setState(8);
		}
	}

	void openMenu()
	{
		// Acts as a toggle: in state 6 it closes, and otherwise it opens the menu in state 6.
		if(view.drawingState == 6) view.setState(9);
		else
			view.openMenu(6);
	}

	void newDrawing()
	{

		// Only startMode 0 clears the drawing here; any other mode hands the request to the
		// activity.
		if ( activity.startMode == 0 ) {

			view.setNew(0);

		} else {

			activity.onNewDrawingFallback();
		}
		view.setState(9);
	}

	void toggleBrushSizes()
	{
		// In startMode 0 the button shows or hides the size row, switching between states 7 and 9;
		// in other modes it calls activity.onReady instead.
		if (activity.startMode == 0) {
			if (brushSizeRow.getVisibility() == View.GONE) {
				for(int i = 0; i < brushSizeButtons.length; i++) {
				}
				brushSizeRow.setVisibility(View.VISIBLE);
				view.setState(7);		
			} else { 
				brushSizeRow.setVisibility(View.GONE);
				view.setState(9);		
			}
		} else {
			activity.onReady();
			view.setState(9);
		}
	}

	public void hideBrushSizes()
	{
		brushSizeRow.setVisibility(View.GONE);
		view.setState(9);
	}

	public void layout(int width, int height) {

		buttonRow = (LinearLayout) activity.findViewById(R.id.buttons);
		buttonRow.setVisibility(View.VISIBLE);

		int bcount = buttonIds.length;
		buttons = new Button[bcount];

		// In portrait each button gets a sixth of the width. In landscape it gets a sixth of the
		// height, and if the height is 480 dp or more it is scaled by 480/height: 1080 px high at
		// density 2 gives 180, then 80.
		float bwidth = (width / (float)bcount);

		if ( width > height ) {

			bwidth = (height / (float)bcount);

			if ( (height/MarkerMagicMainActivity.density) >= 480 ) {

				bwidth = bwidth * (480 / (float)height);
			}

		} else {

			// At width 1080, bwidth is 180 and padding is 7. In landscape padding keeps its
			// previous value, which is 0 on the first layout.
			padding = (int)(bwidth / 25f);
		}

		float innerWidth = bwidth - (padding * 2);
		Drawable d = ContextCompat.getDrawable(activity, R.drawable.btn_brush); 
		// Button height follows the btn_brush drawable's aspect ratio: an intrinsic size of 100 by
		// 120 with innerWidth 166 gives a height of 199.
		float scale = innerWidth / d.getIntrinsicWidth();
		buttonHeight = (d.getIntrinsicHeight() * scale);

		buttonHeightPx = (int)buttonHeight;
		buttonWidthPx = (int)innerWidth;

		int nudge = buttonHeightPx / 8;
		int p = (int) (1 * MarkerMagicMainActivity.density + 0.5f);
		int margin = (int) (4 * MarkerMagicMainActivity.density + 0.5f);
		// y is the row's top: one button height plus an eighth of a button above the bottom edge.
		int y = height - nudge - buttonHeightPx;

		panelWidth = margin * 5 + p + (int) (5.0f * innerWidth);
		panelY = y;
		barY = y; 

		ToolButtonClickListener listener;
		// This order matches buttonIds, so button1 is colour, button2 brush, button3 redo, button4
		// undo, button5 new and button6 menu; BTN_ERASER has no button in the row.
		ToolButton types[] = new ToolButton[] {
				ToolButton.BTN_COLOR, ToolButton.BTN_BRUSH, ToolButton.BTN_REDO, ToolButton.BTN_UNDO, ToolButton.BTN_NEW,	ToolButton.BTN_MENU
		};

		for(int i = 0; i < buttons.length; i++) {

			buttons[i] = (Button) activity.findViewById(buttonIds[i]);
			listener = new ToolButtonClickListener(types[i], buttons[i]);

			if (buttons[i] != null) {

				if(listener.type == ToolButton.BTN_COLOR) {
					// The colour button's view must be a ColorButton in the layout; init creates
					// its paints and sets ready before any brush change reaches it.
					colorButton = (ColorButton)buttons[i];
					colorButton.init(brushController);
				} 					

				LinearLayout.LayoutParams btnlp = (LinearLayout.LayoutParams) buttons[i].getLayoutParams();		
				btnlp.width = (int)innerWidth;
				btnlp.height = (int)buttonHeight;
				btnlp.setMargins(p, 0, p, p);
				buttons[i].setLayoutParams(btnlp);

				buttons[i].setBackgroundResource(getIconRes(listener.type));
				buttons[i].setVisibility(View.VISIBLE);
			}
		}

		brushSizeRow = (LinearLayout) activity.findViewById(R.id.brushsizes);
		brushSizeButtons = new Button[brushButtonIds.length];
		// One background per size button, in the same order as brushButtonIds.
		int[] res = new int[] { R.drawable.whitebrush_0c1, R.drawable.whitebrush_1c1, R.drawable.whitebrush_2c1, R.drawable.whitebrush_3c1, R.drawable.whitebrush_4c1, R.drawable.whitebrush_5c1 };

		for(int i = 0; i < brushSizeButtons.length; i++) {
			brushSizeButtons[i] = (Button) activity.findViewById(brushButtonIds[i]);	
			LinearLayout.LayoutParams btnlp = (LinearLayout.LayoutParams) brushSizeButtons[i].getLayoutParams();		
			
			btnlp.width = (int)innerWidth;
			btnlp.height = (int)buttonHeight;
			btnlp.setMargins(p, p, p, p);
			brushSizeButtons[i].setLayoutParams(btnlp);
			brushSizeButtons[i].setBackgroundResource(res[i]);
			// All size buttons share this object's onClick, which finds the index of the button
			// that was pressed.
			brushSizeButtons[i].setOnClickListener(this);
		}
	}

	@Override
	public void onBrushChanged(Brush brush)
	{
		currentBrush = brush;
		currentPaint = brush.getStrokePaint();
		currentColor = brush.getColor();
		currentLevel = brush.getLevel();
		updateColorButton();
	}

	void loadBrushIcons(BrushController controller)
	{
		// One icon per drawable brush. getToolDrawable(i + 1) uses the same ordinal 1 to 12 that
		// BrushController gives DrawableMarker.
		brushIcons = new Drawable[controller.getDrawableBrushCount()];

		for (int i = 0; i < brushIcons.length; i++) {
			brushIcons[i] = activity.getToolDrawable(i + 1);
			if (brushIcons[i] != null) {
				// Each icon is centred half a button from the origin and sized at its intrinsic
				// size times density.
				Util.setDrawableBounds(brushIcons[i], originX + buttonWidthPx / 2, originY + buttonHeightPx / 2, brushIcons[i].getIntrinsicWidth() * density,
					brushIcons[i].getIntrinsicHeight() * density);
			}
		}
	}

	void handleButton(ToolButton type) {

		// While the size row is open or the view is in state 8, any button only closes that and
		// returns to state 9; its own action does not run.
		if ( brushSizeRow.getVisibility() == View.VISIBLE ) {
			brushSizeRow.setVisibility(View.GONE);
			view.setState(9);

		} else if ( view.drawingState == 8 ) {

			view.setState(9);

		} else {

			switch (type) {
			case BTN_COLOR:
				selectColor();
				break;
			case BTN_BRUSH:
				toggleBrushSizes();
				break;
			case BTN_REDO:
				 redo();
				break;
			case BTN_UNDO:
				undo();
				break;
			case BTN_NEW:
				newDrawing();
				break;
			case BTN_MENU:
				openMenu();
				break;
			case BTN_ERASER:
				selectEraser();
				break;
			default:
			}
		}
	}

	public void setButtonRowVisible(boolean visible) {

		if ( buttonRow != null ) {
			if(visible) buttonRow.setVisibility(View.VISIBLE);
			else buttonRow.setVisibility(View.GONE);
		}
	}

	public boolean areButtonsVisible() {

		return (buttonRow != null && buttonRow.getVisibility() == View.VISIBLE);
	}

	public boolean isTouchOnButtons(float y) {
		// True when the row is showing and y lies in the bottom 1.5 button heights: with a view
		// height of 1920 and buttonHeight 200, that is y of 1620 or more.
		return (areButtonsVisible() && !(y < (view.getHeight() - (buttonHeight * 1.5f)))); 
	}

	public void toggleButtons()
	{
		if(buttonRow != null) {
			if(!areButtonsVisible()) buttonRow.setVisibility(View.VISIBLE);
			else buttonRow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{		
		for (int i = 0; i < brushSizeButtons.length; i++) {
			// Buttons are matched by identity, and the first match's index becomes the brush size.
			if (v == (brushSizeButtons[i])) {
				selectBrushSize(i);
				break;
			}
		}
	}
}
