// Stand-in for the achartengine library, which is not on Maven Central.
// Only what this app uses is provided.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of values; value i is plotted at x = i. */
public class CategorySeries {
	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(double value) {
		values.add(value);
	}

	public void clear() {
		values.clear();
	}

	/** Returns a new series with the values at x = 0, 1, 2, ... */
	public XYSeries toXYSeries() {
		XYSeries xy = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			xy.add(i, values.get(i));
		}
		return xy;
	}
}
