package com.minozo.cadence.widget;

/**
 * Wheel adapter for the integers from min to max inclusive; item 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// For 1900 to 2020 this gives 121; when min is above max the count is zero or negative,
		// and WheelView treats that as empty.
		return maxValue - minValue + 1;
	}

	/**
	 * Number of characters of the longest value, counting a minus sign.
	 */
	@Override
	public int getMaximumLength() {
		// For -5 to 3 the lengths are 2 and 1, so the result is 2.
		int maxLen = Integer.toString(maxValue).length();
		int minLen = Integer.toString(minValue).length();
		return Math.max(maxLen, minLen);
	}
}
