package com.minozo.cadence.widget;

/**
 * Wheel adapter over an array; items are shown with toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private int length;

	/**
	 * @param items the wheel items
	 * @param length the value reported by getMaximumLength()
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		// Not checked against the items; the caller chooses the reported width.
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes and null entries give null, which WheelView skips when measuring
		// and drawing.
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
