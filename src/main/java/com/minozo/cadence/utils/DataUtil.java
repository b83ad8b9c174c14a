package com.minozo.cadence.utils;

/**
 * Static label and tire tables shared by the settings screens and the BLE handler. Every label
 * array is indexed by the value stored in MySpUtil: measure 0 is metric and 1 imperial, gender 0
 * is male and 1 female.
 */
public class DataUtil {

	/** Measure labels; index 0 is metric (km, cm, kg), index 1 imperial. */
	public static final String[] measure = { "Metric", "Imperial" };

	/** Height unit labels, indexed by measure. */
	public static final String[] heightUnit = { "cm", "ft/in" };

	/** Weight unit labels, indexed by measure. */
	public static final String[] weightUnit = { "kg", "lb" };

	/** Gender labels; index 0 is male, which the heart-rate and calorie formulas rely on. */
	public static final String[] gender = { "Male", "Female" };

	/**
	 * Tire size names shown in the tire list. The stored tire size is an index into this array
	 * (or a custom circumference in mm, from 300). The last row opens the custom size input.
	 */
	public static final String[] bikeTireSize = {
			"700x23C",
			"700x25C",
			"700x28C",
			"700x32C",
			"700x35C",
			"700x38C",
			"20x1.75",
			"24x1.75",
			"26x1.5",
			"26x1.75",
			"26x1.95",
			"26x2.0",
			"26x2.1",
			"27.5x2.1",
			"29x2.1",
			"Custom size" };

	/**
	 * Wheel circumference in metres for each row of bikeTireSize, in the same order. The custom
	 * row only holds a placeholder (the 700x23C value); a real custom size is stored in mm.
	 */
	public static final float[] bikeTireValue = {
			2.096f,	// 700x23C
			2.105f,	// 700x25C
			2.136f,	// 700x28C
			2.155f,	// 700x32C
			2.168f,	// 700x35C
			2.180f,	// 700x38C
			1.515f,	// 20x1.75
			1.890f,	// 24x1.75
			2.010f,	// 26x1.5
			2.023f,	// 26x1.75
			2.050f,	// 26x1.95
			2.055f,	// 26x2.0
			2.068f,	// 26x2.1
			2.148f,	// 27.5x2.1
			2.288f,	// 29x2.1
			2.096f };	// Custom size placeholder

	/** Month names for the birthday wheel; index 0 is January. */
	public static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
}
