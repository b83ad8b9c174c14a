package com.minozo.cadence.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel picker. Dragging moves the selection by whole items and every change of the
 * current item goes through setCurrentItem, so the changing listeners fire; releasing snaps to
 * the current item.
 */
public class WheelView extends View {

	/** Text size in pixels; callers may assign it before the wheel is drawn. */
	public int TEXT_SIZE = 24;

	private static final int BG_COLOR = 0xFFF4F4F4;
	private static final int BAND_COLOR = 0x3333A0E0;
	private static final int LINE_COLOR = 0xFF33A0E0;
	private static final int TEXT_COLOR = 0xFF888888;
	private static final int CURRENT_COLOR = 0xFF111111;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;

	/** Drag distance in pixels not yet turned into whole items; positive moves to later items. */
	private float scrollOffset = 0;
	private float lastY;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the adapter, clamps the current item into the new range and redraws.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getCount();
		// Goes through setCurrentItem so listeners hear of the clamp; an empty adapter leaves
		// currentItem as it was.
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item; a cyclic wheel wraps the index, otherwise it is clamped to the range.
	 * Listeners are told only when the item actually changes.
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count <= 0) {
			return;
		}
		if (cyclic) {
			// Java's % keeps the sign of the dividend, so -1 % 5 is -1; adding count and taking %
			// again gives 4.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Setting the item that is already selected redraws nothing and tells no listener.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the height is 0, so this falls back to the TEXT_SIZE * 2 that onMeasure
		// asks for. The minimum of 1 keeps the drag loop in onTouchEvent from spinning forever on
		// a zero item height.
		return h > 0 ? Math.max(1, h / visibleItems) : TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		float maxWidth = 0;
		for (int i = 0; i < getCount(); i++) {
			String s = adapter.getItem(i);
			if (s != null) {
				maxWidth = Math.max(maxWidth, paint.measureText(s));
			}
		}
		// The widest item plus one TEXT_SIZE of margin on each side.
		int w = (int) maxWidth + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
		// With the defaults, 24 * 2 * 5 = 240 px plus padding.
		int h = TEXT_SIZE * 2 * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawColor(BG_COLOR);

		// highlight band around the current item
		float top = centerY - itemHeight / 2f, bottom = centerY + itemHeight / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BAND_COLOR);
		canvas.drawRect(0, top, width, bottom, paint);
		paint.setColor(LINE_COLOR);
		canvas.drawRect(0, top, width, top + 2, paint);
		canvas.drawRect(0, bottom - 2, width, bottom, paint);

		int count = getCount();
		if (count <= 0) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this moves the baseline down by half the text height and centres
		// each row on its slot.
		float textShift = -(fm.ascent + fm.descent) / 2f;
		float x = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		// One extra row above and below, so a row sliding in during a drag is already drawn; 5
		// visible rows draw rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setFakeBoldText(i == 0);
			paint.setColor(i == 0 ? CURRENT_COLOR : TEXT_COLOR);
			// Subtracting the leftover drag makes the rows follow the finger between whole-item
			// steps.
			canvas.drawText(text, x, centerY + i * itemHeight - scrollOffset + textShift, paint);
		}
		// The paint is shared with onMeasure, where bold text would measure wider.
		paint.setFakeBoldText(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel returns false, so the touch goes on to the parent views.
		if (!isEnabled() || getCount() <= 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollOffset = 0;
			if (getParent() != null) {
				// Keeps an enclosing scroll view from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// moving the finger up brings later items into the centre
			scrollOffset += lastY - event.getY();
			lastY = event.getY();
			int itemHeight = getItemHeight();
			// A fast move can pass several items in one event, so it steps until less than one
			// item height is left.
			while (Math.abs(scrollOffset) >= itemHeight) {
				int step = scrollOffset > 0 ? 1 : -1;
				int before = currentItem;
				setCurrentItem(currentItem + step);
				if (currentItem == before) {
					// reached an end of a non-cyclic wheel
					scrollOffset = 0;
					break;
				}
				scrollOffset -= step * itemHeight;
			}
			// A non-cyclic wheel does not drag past its first or last item.
			if (!cyclic && ((currentItem == 0 && scrollOffset < 0)
					|| (currentItem == getCount() - 1 && scrollOffset > 0))) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// settle on the nearer item
			if (Math.abs(scrollOffset) > getItemHeight() / 2f) {
				setCurrentItem(currentItem + (scrollOffset > 0 ? 1 : -1));
			}
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Every other event is consumed too, so the parent never sees the rest of the gesture.
		return true;
	}
}
