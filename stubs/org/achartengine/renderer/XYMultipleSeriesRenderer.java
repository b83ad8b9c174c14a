// Stand-in for the achartengine library, which is not on Maven Central.
// Only what this app uses is provided.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Chart-wide settings plus one {@link XYSeriesRenderer} per series. Settings this stand-in does
 * not draw (titles, grid, legend, zoom, pan, bar spacing, rounded labels) are stored only.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();

	private String xTitle = "";
	private String yTitle = "";
	private float axisTitleTextSize = 12f;
	private float pointSize = 3f;
	private float labelsTextSize = 10f;
	private boolean showCustomTextGrid;
	private boolean showGrid;
	private boolean fitLegend;
	private boolean showLegend = true;
	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	/** Top, left, bottom, right. */
	private int[] margins = { 20, 30, 10, 20 };
	private int labelsColor = Color.LTGRAY;
	private int axesColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int[] yLabelsColors = { Color.LTGRAY };
	private Align xLabelsAlign = Align.CENTER;
	private Align yLabelsAlign = Align.CENTER;
	private boolean xRoundedLabels = true;
	private double barSpacing;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean zoomButtonsVisible;
	private float zoomRate = 1.5f;
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private int xLabels = 5;
	private int yLabels = 5;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	/** Half-width of the shape drawn at each point, in pixels. */
	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setShowCustomTextGrid(boolean show) {
		showCustomTextGrid = show;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	/** Colour painted over the whole view before the plot area. */
	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	/** Plot-area colour, used only when {@link #setApplyBackgroundColor} is true. */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	/** Margins in pixels: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		if (scale >= yLabelsColors.length) {
			int[] grown = new int[scale + 1];
			System.arraycopy(yLabelsColors, 0, grown, 0, yLabelsColors.length);
			for (int i = yLabelsColors.length; i < grown.length; i++) {
				grown[i] = Color.LTGRAY;
			}
			yLabelsColors = grown;
		}
		yLabelsColors[scale] = color;
	}

	public int getYLabelsColor(int scale) {
		return scale < yLabelsColors.length ? yLabelsColors[scale] : Color.LTGRAY;
	}

	public void setXLabelsAlign(Align align) {
		xLabelsAlign = align;
	}

	public Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setYLabelsAlign(Align align) {
		yLabelsAlign = align;
	}

	public Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setXRoundedLabels(boolean rounded) {
		xRoundedLabels = rounded;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panXEnabled = x;
		panYEnabled = y;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomXEnabled = x;
		zoomYEnabled = y;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setZoomRate(float rate) {
		zoomRate = rate;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	/** The text labels keyed by x, in ascending order. */
	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	/** NaN (the default) means "fit the data". */
	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	/** Approximate number of numeric x labels; 0 shows only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public int getXLabels() {
		return xLabels;
	}

	/** Approximate number of numeric y labels; 0 shows none. */
	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}
}
