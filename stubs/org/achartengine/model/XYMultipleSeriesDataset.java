// Stand-in for the achartengine library, which is not on Maven Central.
// Only what this app uses is provided.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series shown in one chart. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public void clear() {
		series.clear();
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
