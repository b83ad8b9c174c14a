// Stand-in for the achartengine library, which is not on Maven Central.
// Only what this app uses is provided.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Creates chart views. */
public final class ChartFactory {
	private ChartFactory() {
	}

	/**
	 * Returns a view that draws each series of the dataset as a line. The view keeps the given
	 * objects, so later changes to them show after the view is invalidated.
	 */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Unlike achartengine, there is no check here; achartengine throws
		// IllegalArgumentException for a null dataset or renderer, or unequal series counts.
		return new GraphicalView(context, dataset, renderer);
	}
}
