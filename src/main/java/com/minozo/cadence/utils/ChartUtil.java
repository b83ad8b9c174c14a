/*
 * Feeds heart-rate readings one at a time into an AChartEngine line chart. getChart builds the
 * renderer, its styling and a placeholder series. Each refresh call then appends a value, rebuilds
 * the series from the whole data list and widens the x axis in 30-minute steps when the data fills
 * it. The x axis counts points at five per minute, and changeXLabels writes minute labels over
 * those point positions.
 */
package com.minozo.cadence.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import com.prinonix.module.R;
import com.minozo.cadence.module.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Live line chart of "bpm" values on a black-on-white renderer; getChart must run before refresh
 * or changeXLabels, since it creates the renderer, series and data list.
 */
public class ChartUtil {
	/**
	 * Renderer, series and dataset are kept in fields so refresh and changeXLabels rework the same
	 * objects the chart view was built on.
	 */
	private XYMultipleSeriesRenderer renderer;
	private CategorySeries series;
	private XYMultipleSeriesDataset dataset;
	private GraphicalView mChartView;
	private Context c;
	public List<Short> data;

	/**
	 * Minutes the x axis currently spans. It starts at 30 and only grows, by 30 each time the data
	 * fills the axis.
	 */
	private int maxMinute = 30;

	public GraphicalView getChart(Context c) {
		// Must be stored before getRenderer runs, because setChartSettings reads dimension
		// resources through it.
		this.c = c;
		// The renderer is built first because it assigns the renderer field, which changeXLabels
		// uses.
		XYMultipleSeriesRenderer renderer = getRenderer();
		XYMultipleSeriesDataset dataset = getDataset();
		mChartView = ChartFactory.getLineChartView(c, dataset, renderer);
		return mChartView;
	}

	private XYMultipleSeriesRenderer getRenderer() {
		renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.BLACK);
		r.setChartValuesTextAlign(Align.CENTER);
		r.setLineWidth(2f);
		r.setPointStyle(PointStyle.DIAMOND);
		r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		setChartSettings(renderer);
		return renderer;
	}

	private void setChartSettings(XYMultipleSeriesRenderer renderer) {
		renderer.setXTitle("");
		// Sets the first 30 minutes: x runs 0 to 150 points, with labels 0, 5, ..., 30 every 25
		// points.
		changeXLabels(30);

		renderer.setAxisTitleTextSize(c.getResources().getDimension(R.dimen.chartxytitle));

		renderer.setPointSize(2f);// 设置点的大小
		renderer.setLabelsTextSize(c.getResources().getDimension(R.dimen.chartxylable));

		renderer.setShowCustomTextGrid(false);
		renderer.setShowGrid(false);

		renderer.setFitLegend(true);

		renderer.setMarginsColor(Color.WHITE);// 设置边距的颜色
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);

		// The left margin is a fifteenth of the screen width, which leaves room for the
		// right-aligned y labels.
		renderer.setMargins(new int[] { 0, MyApplication.getInstance().widthPixels / 15, 0,// 图表边框距离
				20 });// 设置图表的外边框(上/左/下/右)
		renderer.setLabelsColor(Color.BLACK);// 设置标签颜色
		renderer.setAxesColor(Color.BLACK);// 设置 XY 轴的颜色
		renderer.setXLabelsColor(Color.BLACK);// 设置 x 轴标签的颜色
		renderer.setYLabelsColor(0, Color.BLACK);// 设置 y 轴标签的颜色

		renderer.setShowLegend(false);

		renderer.setXLabelsAlign(Align.CENTER);// 设置x周的数字与轴线对齐 居中
		renderer.setYLabelsAlign(Align.RIGHT);// 设置y轴的数字与轴线对齐 居右

		renderer.setXRoundedLabels(false);

		renderer.setBarSpacing(0.5);// 设置直方组间距

		renderer.setPanEnabled(false, false);// 设置图表是否允许拖动，horizontal,vertical
		renderer.setZoomEnabled(false, false);// 设置图表是否允许放大，horizontal,vertical
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomRate(0f);// 设置放大比例

	}

	private XYMultipleSeriesDataset getDataset() {
		dataset = new XYMultipleSeriesDataset();
		series = new CategorySeries("bpm");
		data = new ArrayList<Short>();

		// A single 0 gives the chart a point before any reading arrives. data stays empty, so the
		// first refresh replaces this point.
		series.add(0);

		dataset.addSeries(series.toXYSeries());
		return dataset;
	}

	public void refresh(short num) {
		data.add(num);

		// 每分钟 5 个数据点，超出当前范围时 x 轴再扩展 30 分钟
		if (data.size() == maxMinute * 5 + 1) {
			// This fires once per threshold, because size grows by exactly one per call. With
			// maxMinute 30, the 151st value moves it to 60, giving an axis of 0 to 300 with a
			// label every 10 minutes.
			maxMinute += 30;
			changeXLabels(maxMinute);
		}

		// The series is rebuilt from the full list on every call, so the cost grows with the
		// recording. toXYSeries builds a separate XYSeries, so the dataset must be cleared and
		// handed a new one after each change.
		series.clear();
		for (int i = 0; i < data.size(); i++) {
			series.add(data.get(i));
		}
		dataset.clear();
		dataset.addSeries(series.toXYSeries());
	}

	public void changeXLabels(int maxMinute) {

		int labelindex = 0;
		renderer.clearXTextLabels();
		for (int i = 0; i <= maxMinute * 5; i++) {
			// The step is maxMinute/30*25 points: every 25 points (5 minutes) for 30, every 50
			// points (10 minutes) for 60. maxMinute below 30 makes the step 0 and throws
			// ArithmeticException. Values that are not multiples of 30 are floored by the integer
			// division in both the step and the label.
			if (i % (maxMinute / 30 * 25) == 0)
				renderer.addXTextLabel(i, maxMinute / 30 * 5 * labelindex++ + "");
		}

		renderer.setYTitle("");
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(maxMinute * 5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(250);
		// setXLabels(0) hides the automatic numeric x labels, so only the minute text labels show.
		// y is fixed at 0 to 250 with 12 labels.
		renderer.setXLabels(0);
		renderer.setYLabels(12);
	}

}
