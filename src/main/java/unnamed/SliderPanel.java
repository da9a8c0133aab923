/*
 * Shows a numeric value from a BoundedValue model as a bar with a thumb, a centred value label and
 * optional decrease and increase arrow buttons. Input arrives three ways: LEFT and RIGHT keys
 * press and release the arrow buttons, arrow button item events step the model, and thumb drags
 * turn pixel movement into a value change. The model gets this panel as its listener, and
 * onValueChanged then moves the thumb, updates the label and button enablement, and notifies an
 * optional outer listener. While an arrow key is held, updateHold enlarges the model's step from
 * the held time.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SliderPanel extends ContentBox
implements ItemEventListener, KeyListener, PositionListener, Painter, BoundedValue, ValueListener {
	/**
	 * Read only in the constructor, so panels built before a later setTheme call keep the sheet
	 * they were given.
	 */
	private static ImageSheet theme;

	private Label label;

	private ButtonWidget increaseButton;
	private ButtonWidget decreaseButton;

	private TableView root;
	private TableView row;

	private BoundedValue model;
	private ValueListener listener;

	private Container slider;
	private Thumb thumb;

	private boolean dragging = false;

	private int[] valueSteps = null;
	private ButtonWidget[] buttons;

	/**
	 * Unscaled step taken from the model at construction; updateHold multiplies it while a key is
	 * held.
	 */
	private int baseStep = 0;
	/**
	 * Milliseconds an arrow key has been held, or -1 when none is held.
	 */
	private int holdTime = -1;
	private static int maxHoldTime = 3500;
	/**
	 * Cap applied in setHeight; unlimited until resetLayout sets it to 50.
	 */
	private int maxHeight = Integer.MAX_VALUE;

	public SliderPanel(BoundedValue valueModel, int labelAlign) {
		this.model = valueModel;
		label = new Label((byte) 0);

		model.setListener(this);
		buttons = null;
		valueSteps = null;

		increaseButton = new ButtonWidget(theme, 1);
		decreaseButton = new ButtonWidget(theme, 0);

		addListener(increaseButton);
		addListener(decreaseButton);

		increaseButton.toggleable = true;
		decreaseButton.toggleable = true;

		increaseButton.markSized();
		decreaseButton.markSized();

		increaseButton.setPadding(5, 5, 5, 5);
		increaseButton.setFocusable(true);
		decreaseButton.setPadding(5, 5, 5, 5);
		decreaseButton.setFocusable(true);

		// Buttons start hidden and disabled; the onValueChanged call at the end of the constructor
		// enables them to match the starting value.
		decreaseButton.setVisible(false);
		increaseButton.setVisible(false);
		increaseButton.setEnabled(false);
		decreaseButton.setEnabled(false);

		increaseButton.setEventListener(this);
		decreaseButton.setEventListener(this);

		increaseButton.setAlign(3);
		decreaseButton.setAlign(3);
		root = new TableView(
				new int[] { -200 },
				new int[] { -201 });
		row = new TableView(
				new int[] { -201, labelAlign, -200,
							labelAlign, -201 },
				new int[] { -201 }, true, true);
		row.setFillWidth(true);
		row.setAlign(3);

		slider = new Container();
		slider.setFillWidth(true);
		slider.initContainer();
		slider.setPainter(this);
		thumb = new Thumb(ButtonWidget.defaultSkin, (byte) 0);
		thumb.setDraggable(false);
		thumb.setSticky(true);
		thumb.addListener((PositionListener) this);
		thumb.setCapturing(false);
		slider.add(thumb);

		// Columns 0, 2 and 4 hold decrease button, slider and increase button.
		row.setCell(decreaseButton, 0, 0);
		row.setCell(slider, 2, 0);
		row.setCell(increaseButton, 4, 0);
		root.setCell(row, 0, 0);
		root.setAlign(3);
		root.setHorizontalScroll(true);

		setLayoutValid(false);
		
		this.setContent(root);

		this.baseStep = model.getStep();

		onValueChanged();
	}

	public void resetLayout(int reason) {
		maxHeight = 50;
		setLayoutValid(false);
	}

	public void layoutContent() {
		// The first pass sizes the thumb's height so it can be made square and placed before the
		// final layout pass.
		if (!isLayoutValid()) {
			super.layoutContent();
			thumb.setWidth(thumb.getHeight());
			positionThumb();
		}

		super.layoutContent();
	}

	private void positionThumb() {
		// The thumb's travel is the slider width minus its own width, so at the maximum value its
		// right edge meets the slider's right edge.
		int thumbX = scaleToRange(slider.getWidth() - thumb.getWidth());
		thumb.setPosition(thumbX, thumb.getBounds().y);
	}

	public void setSliderPainter(Painter painter) {
		slider.setPainter(painter);
	}

	public int getMaxValue() {
		return model.getMaxValue();
	}

	public int getMinValue() {
		return model.getMinValue();
	}

	public int getStep() {
		return baseStep;
	}

	public int getValue() {
		return model.getValue();
	}

	public boolean isWrapping() {
		return model.isWrapping();
	}

	public int increment() {
		return model.increment();
	}

	public int decrement() {
		return model.decrement();
	}

	public void setBaseStep(int step) {
		this.baseStep = step;
	}

	public void setValue(int value) {
		model.setValue(value);
	}

	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	public void onValueChanged() {
		// Refreshed before positioning so the thumb is placed against the slider's current width.
		slider.refreshLayout();
		positionThumb();

		label.setLabel("" + model.getValue());

		// A wrapping model never disables either button; otherwise a button is disabled only at
		// its end of the range.
		boolean canIncrease =
			model.isWrapping() || getValue() != getMaxValue();
		boolean canDecrease =
			model.isWrapping() || getValue() != getMinValue();

		increaseButton.setEnabled(canIncrease);
		decreaseButton.setEnabled(canDecrease);

		if (listener != null) {
			listener.onValueChanged();
		}
	}

	public void setStyle(TextStyle style) {
		super.setStyle(style);
		label.setStyle(style);
	}

	/**
	 * Maps a pixel length to the part matching the current value, e.g. 100 px with range 0..10 and
	 * value 4 gives 100*4/10 = 40; if min equals max the full length is returned.
	 */
	private int scaleToRange(int value) {
		int result = value;
		if (getMinValue() != getMaxValue()) {
			result = value * (getValue() - getMinValue()) /
				(getMaxValue() - getMinValue());
		}

		return result;
	}

	public void paintWidget(Component component, Graphics g) {
		Rect bounds = component.getBounds();
		// Bar fill is inset 2 px on each side inside the border and its width grows with the
		// value.
		GraphicsUtil.drawRectBorderOf(g, bounds, 0xEA9713);
		GraphicsUtil.fillAlphaRect(g, bounds.left() + 2, bounds.top() + 2,
				scaleToRange(bounds.width - 4), bounds.height - 4,
				0xEA9713);
		component.paintContent(g);
		// Subtracting the label's own left and top cancels its bounds origin, so the translation
		// centres it within the component.
		int xOffset = (component.getWidth() - label.getWidth()) / 2 -
			label.getBounds().left();
		int yOffset = (component.getHeight() - label.getHeight()) / 2 -
			label.getBounds().top();
		g.translate(xOffset, yOffset);
		label.layoutContent();
		label.paintContent(g);
		g.translate(-xOffset, -yOffset);
	}

	public boolean keyPressed(int keyCode) {
		boolean handled = pressButton(keyCode);
		if (handled) {
			// Starting the hold timer lets updateHold enlarge the step while the key stays down.
			holdTime = 0;
		}

		if (!handled && !super.keyPressed(keyCode)) {
			return false;
		}

		return true;
	}

	protected void updateHold(int delta) {
		super.updateHold(delta);

		// the step grows while a button key is held down
		int currentStep = baseStep;
		// Example with base step 2 held for 1400 ms: adjusted 900, 900/300 = 3, step 2 + 2*3 = 8;
		// the step stays at base until 500 ms and tops out at 11 times base at 3500 ms.
		if (holdTime >= 0) {
			holdTime += delta;
			if (holdTime > maxHoldTime) {
				holdTime = maxHoldTime;
			}

			currentStep = baseStep;
			int period = 300;
			int adjusted = holdTime - 500;
			if (adjusted > 0) {
				currentStep += baseStep * (adjusted / period);
			}
		}

		// Pushed each update, so releasing the key (holdTime -1) restores the base step.
		model.setBaseStep(currentStep);
	}

	public boolean keyRepeated(int keyCode) {
		if (!handleKeyRepeated(keyCode)
				&& !super.keyRepeated(keyCode)) {
			return false;
		}

		return true;
	}

	public boolean keyReleased(int keyCode) {
		boolean handled = releaseButton(keyCode);
		if (handled) { 
			// Ends the hold so the next updateHold resets the step.
			holdTime = -1;
		}

		if (!handled && !super.keyReleased(keyCode)) {
			return false;
		}

		return true;
	}

	/**
	 * Key callbacks routed from a child component share the same press, repeat and release
	 * handling as the panel's own key methods.
	 */
	public boolean onKeyPressed(Component component, int keyCode) {
		boolean handled = pressButton(keyCode);
		if (handled) {
			holdTime = 0;
		}
		return handled;
	}

	public boolean onKeyRepeated(Component component, int keyCode) {
		return handleKeyRepeated(keyCode);
	}

	public boolean onKeyReleased(Component component, int keyCode) {
		boolean handled = releaseButton(keyCode);
		if (handled) { 
			holdTime = -1;
		}

		return handled;
	}

	private boolean pressButton(int keyCode) {
		boolean handled = true;
		switch (keyCode) {
		case Canvas.LEFT:
			// Only LEFT and RIGHT are consumed; other keys return false so callers can pass them
			// on.
			decreaseButton.onPointerEnter();
			break;

		case Canvas.RIGHT:
			increaseButton.onPointerEnter();
			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	private boolean handleKeyRepeated(int keyCode) {
		// Each repeat performs a full press followed by a release on the matching arrow button.
		if (!pressButton(keyCode) || !releaseButton(keyCode)) {
			return false;
		}

		return true;
	}

	private boolean releaseButton(int keyCode) {
		boolean handled = true;
		switch (keyCode) {
		case Canvas.LEFT:
			decreaseButton.release();
			break;

		case Canvas.RIGHT:
			increaseButton.release();
			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	public static void setTheme(ImageSheet theme) {
		SliderPanel.theme = theme;
	}

	public void onItemEvent(int event, Component source, Component item) {
		// Only event 1 is handled; events from components other than the two arrows are passed on
		// to the outer event listener.
		if (event == 1) {
			if (item == decreaseButton) {
				decrement();
			} else if (item == increaseButton) {
				increment();
			} else if (getEventListener() != null) {
				getEventListener().onItemEvent(
						1, source, item);
			}
		}
	}

	/** Shows or hides the two arrow buttons beside the slider. */
	public void setArrowsVisible(boolean visible) {
		increaseButton.setVisible(visible);
		decreaseButton.setVisible(visible);
		row.invalidateLayout();
	}

	public Label getLabel() {
		return label;
	}

	public void onPointerMoved(Component component, int x, int y, boolean isDragging) {
		// Only drags change the value in onPointerDragged; plain moves do not.
		dragging = isDragging;
	}

	public void onPointerDragged(Component component, int thumbX, int thumbY, int deltaX) {
		if (dragging) {
			int maxThumbMove = slider.getWidth() - thumb.getWidth();
			// converts the dragged pixels into a value change, rounding up
			int valueDelta = deltaX * (getMaxValue() - getMinValue() + (maxThumbMove - 1)) / maxThumbMove;

			setValue(getValue() + valueDelta);
		}
	}

	public void onPointerReleased(Component component, int x, int y) {
		dragging = false;
	}

	public void onPointerCancelled(Component component) {
		dragging = false;
	}

	public int getButtonSize() {
		return child.getPreferredHeight();
	}

	public void setHeight(int height) {
		// Buttons, row and the panel all get the same clamped height so the arrows stay level with
		// the slider.
		int clamped = Math.min(height, maxHeight);

		increaseButton.setHeight(clamped);
		decreaseButton.setHeight(clamped);
		row.setHeight(clamped);

		super.setHeight(clamped);
	}
}
