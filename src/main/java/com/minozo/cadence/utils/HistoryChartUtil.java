/*
 * Draws a finished recording as a fixed AChartEngine line chart. getChart applies the same styling
 * as the live chart, then loads the whole short array as one series and sizes the x axis to fit
 * it. The x axis counts points at five per minute and is rounded up to whole 30-minute blocks,
 * with minute labels from changeXLabels. Nothing changes the series after getChart returns.
 */
package com.minozo.cadence.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import com.prinonix.module.R;
import com.minozo.cadence.module.MyApplication;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HistoryChartUtil {
	/**
	 * Fields are set once in getChart. changeXLabels relies on renderer already being assigned.
	 */
	private XYMultipleSeriesRenderer renderer;
	private CategorySeries series;
	private XYMultipleSeriesDataset dataset;
	private GraphicalView mChartView;
	private Context c;

	public GraphicalView getChart(Context c, short[] data) {
		// Must be stored before getRenderer runs, because setChartSettings reads resources through
		// it.
		this.c = c;
		XYMultipleSeriesRenderer renderer = getRenderer();
		// The dataset is built after the renderer because getDataset calls changeXLabels on the
		// renderer field. That call replaces the 30-minute labels that setChartSettings added.
		XYMultipleSeriesDataset dataset = getDataset(data);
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

	private XYMultipleSeriesDataset getDataset(short[] data) {
		dataset = new XYMultipleSeriesDataset();
		series = new CategorySeries("bpm");

		// 每分钟 5 个数据点，x 轴取整到 30 分钟的倍数
		int minute = (int) Math.ceil(data.length / 5);
		// data.length / 5 is integer division, so 7 points give 1 minute. 160 points give 32
		// minutes, remainder 2, so the axis spans 60. 150 points give 30, remainder 0, so the axis
		// becomes 60 and an exact fit still gains a spare 30. 0 points give 30. The result is
		// always a positive multiple of 30, which keeps the label step in changeXLabels nonzero.
		int remainder = minute % 30;
		if(remainder==0){
			minute = minute + 30; 
		}else{
			minute = minute + 30 - remainder;
		}
		changeXLabels(minute);

		// Each reading becomes one x step, in array order.
		for (int i = 0; i < data.length; i++) {
			series.add(data[i]);
		}

		// 如果没有数据，则添加一个0，防止报错
		if (data.length == 0)
			series.add(0);

		dataset.addSeries(series.toXYSeries());
		return dataset;
	}

	public void changeXLabels(int maxMinute) {

		int labelindex = 0;
		renderer.clearXTextLabels();
		for (int i = 0; i <= maxMinute * 5; i++) {
			// For 60 minutes the step is 50 points over 0 to 300, labelled 0, 10, ..., 60. For 90
			// minutes it is 75 points, labelled 0, 15, ..., 90.
			if (i % (maxMinute / 30 * 25) == 0)
				renderer.addXTextLabel(i, maxMinute / 30 * 5 * labelindex++ + "");
		}

		renderer.setYTitle("");
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(maxMinute * 5);
		renderer.setYAxisMin(0);
		// The y axis is fixed at 0 to 240 with 8 labels, narrower than the live chart's 0 to 250
		// with 12.
		renderer.setYAxisMax(240);
		renderer.setXLabels(0);
		renderer.setYLabels(8);
	}

}
