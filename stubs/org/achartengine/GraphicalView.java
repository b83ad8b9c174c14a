// Stand-in for the achartengine library, which is not on Maven Central.
// Only what this app uses is provided.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws the dataset as lines inside the renderer's axis ranges, with axes, the x text labels
 * and numeric y labels. The margins are kept, and the plot area is inset further by the label
 * text size so that labels are not cut off when a margin is 0.
 */
public class GraphicalView extends android.view.View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.getMargins();
		float textSize = r.getLabelsTextSize();
		float left = m[1];
		float top = m[0] + textSize * 0.75f;
		float right = getWidth() - m[3];
		float bottom = getHeight() - m[2] - textSize * 1.5f;
		if (right <= left || bottom <= top) {
			return;
		}

		canvas.drawColor(r.getMarginsColor());
		paint.setStyle(Paint.Style.FILL);
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		double[] range = axisRange();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		// Axes
		paint.setColor(r.getAxesColor());
		paint.setStrokeWidth(1f);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		// X labels: the text labels, then evenly spaced numbers if asked for
		paint.setTextSize(textSize);
		paint.setColor(r.getXLabelsColor());
		paint.setTextAlign(r.getXLabelsAlign());
		float xLabelY = bottom + textSize * 1.2f;
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			double x = label.getKey();
			if (x >= xMin && x <= xMax) {
				canvas.drawText(label.getValue(), left + (float) (x - xMin) * xScale, xLabelY, paint);
			}
		}
		if (r.getXLabels() > 0) {
			double step = niceStep((xMax - xMin) / r.getXLabels());
			for (double x = Math.ceil(xMin / step) * step; x <= xMax + step / 1e6; x += step) {
				canvas.drawText(format(x), left + (float) (x - xMin) * xScale, xLabelY, paint);
			}
		}

		// Y labels, right of the margin edge and left of the axis
		if (r.getYLabels() > 0) {
			paint.setColor(r.getYLabelsColor(0));
			paint.setTextAlign(r.getYLabelsAlign());
			float labelX = left - textSize / 3;
			if (r.getYLabelsAlign() == Paint.Align.LEFT) {
				labelX = 0;
			} else if (r.getYLabelsAlign() == Paint.Align.CENTER) {
				labelX = left / 2;
			}
			double step = niceStep((yMax - yMin) / r.getYLabels());
			for (double y = Math.ceil(yMin / step) * step; y <= yMax + step / 1e6; y += step) {
				float py = bottom - (float) (y - yMin) * yScale;
				canvas.drawText(format(y), labelX, py + textSize / 3, paint);
			}
		}

		// Series, clipped to the plot area
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = s < r.getSeriesRendererCount() ? r.getSeriesRendererAt(s) : null;
			paint.setColor(sr != null ? sr.getColor() : 0xFF0000FF);
			paint.setStrokeWidth(sr != null ? sr.getLineWidth() : 1f);
			paint.setStyle(Paint.Style.STROKE);
			path.reset();
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = left + (float) (series.getX(i) - xMin) * xScale;
				float py = bottom - (float) (series.getY(i) - yMin) * yScale;
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			canvas.drawPath(path, paint);

			if (sr != null && sr.getPointStyle() == PointStyle.DIAMOND) {
				float size = r.getPointSize();
				paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < series.getItemCount(); i++) {
					float px = left + (float) (series.getX(i) - xMin) * xScale;
					float py = bottom - (float) (series.getY(i) - yMin) * yScale;
					path.reset();
					path.moveTo(px, py - size);
					path.lineTo(px + size, py);
					path.lineTo(px, py + size);
					path.lineTo(px - size, py);
					path.close();
					canvas.drawPath(path, paint);
				}
			}
		}
		canvas.restore();
	}

	/** xMin, xMax, yMin, yMax: the renderer's values, with unset (NaN) ends fitted to the data. */
	private double[] axisRange() {
		double[] range = { renderer.getXAxisMin(), renderer.getXAxisMax(),
				renderer.getYAxisMin(), renderer.getYAxisMax() };
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i])) {
				range[i] = data[0] <= data[1] ? data[i] : 0;
			}
		}
		for (int i = 0; i < 4; i += 2) {
			if (!(range[i + 1] > range[i])) {
				range[i + 1] = range[i] + 1;
			}
		}
		return range;
	}

	/** Rounds a raw step up to 1, 2, 2.5, 3 or 5 times a power of ten. */
	private static double niceStep(double raw) {
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double[] factors = { 1, 2, 2.5, 3, 5, 10 };
		for (double f : factors) {
			if (f * power >= raw * (1 - 1e-9)) {
				return f * power;
			}
		}
		return 10 * power;
	}

	private static String format(double value) {
		long rounded = Math.round(value);
		if (Math.abs(value - rounded) < 1e-9) {
			return Long.toString(rounded);
		}
		return String.valueOf((float) value);
	}
}
