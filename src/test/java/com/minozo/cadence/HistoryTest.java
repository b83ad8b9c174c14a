/*
 * Tests the history list and detail screens over records written straight into the database
 * through DBUtil. Each test first clears all history with db(), then adds records with record,
 * which fixes every field except type flag, date, time, read state and chart data. List and detail
 * activities are built from the intents the screens start, and idle() runs posted work after each
 * step. The tests show the flags mapping to views: 0 bike, 1 heart rate, 2 watch, 3 bike with
 * heart rate. The last test builds HistoryHrmView directly to check how its chart sizes and labels
 * the x axis.
 */
package com.minozo.cadence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.module.HistoryDetailActivity;
import com.minozo.cadence.module.HistoryListActivity;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.DBUtil;
import com.minozo.cadence.widget.HistoryBikeHrmView;
import com.minozo.cadence.widget.HistoryBikeView;
import com.minozo.cadence.widget.HistoryHrmView;
import com.minozo.cadence.widget.HistoryWatchView;
import com.minozo.cadence.widget.HrmChartView;
import com.minozo.cadence.widget.HrmContentView;
import com.prinonix.module.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Deletes every stored record first so each test sees only the records it adds.
	 */
	private static DBUtil db() {
		DBUtil db = MyApplication.getInstance().getDbUtil();
		db.deleteAllHistory();
		return db;
	}

	/**
	 * The fixed values here are the ones the detail test reads back, such as max 171, weight loss
	 * 00:12:00, distance 12.5 km and calories 321.5.
	 */
	private static void record(int flag, String date, String time, int isRead, String chart) {
		HistoryClass hc = new HistoryClass();
		hc.setFlag(flag);
		hc.setDate(date);
		hc.setTime(time);
		hc.setIsRead(isRead);
		hc.setTotalTime("00:30:00");
		hc.setDistance("12.5 km");
		hc.setAverage_speed("25.0 km/h");
		hc.setAverage_cadence("80 rpm");
		hc.setCalories(321.5f);
		hc.setAverage(128);
		hc.setMax(171);
		hc.setAerobic("00:10:00");
		hc.setAthletic("00:05:00");
		hc.setWeightloss("00:12:00");
		hc.setWarmup_cooldown("00:03:00");
		hc.setChartData(chart);
		MyApplication.getInstance().getDbUtil().addHistory(hc);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the activity with an empty intent; idling lets the list fill before anything is
	 * asserted.
	 */
	private static Activity open(Class<? extends Activity> cls) {
		Activity a = Robolectric.buildActivity(cls, new Intent()).setup().get();
		idle();
		return a;
	}

	/**
	 * Drawables inflated from one resource share a ConstantState, so identity of that state shows
	 * which resource a background came from.
	 */
	private static boolean sameDrawable(Drawable d, int res) {
		return d.getConstantState() == MyApplication.getInstance().getDrawable(res).getConstantState();
	}

	private static View row(Activity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.history_list_lv);
		// ListView holds children only for laid-out rows, so position i is offset by the first
		// visible position.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Job 1: home's history button opens the list; newest first, type icon, unread watch highlighted; back closes. */
	@Test
	public void listFromHomeShowsRecordsNewestFirst() throws Exception {
		db();
		// Inserted oldest first; the list must show them in reverse date order.
		record(0, "2024/03/01", "08:00:00", 0, null);
		record(2, "2024/03/02", "09:15:30", 0, null);
		record(2, "2024/03/03", "10:00:00", 1, null);
		Activity home = AppHost.launch().get();
		home.findViewById(R.id.main_history).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(HistoryListActivity.class.getName(), next.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(HistoryListActivity.class, next).setup().get();
		idle();
		assertEquals(3, ((ListView) list.findViewById(R.id.history_list_lv)).getCount());
		String[][] want = { { "2024/03/03", "10:00:00" }, { "2024/03/02", "09:15:30" },
				{ "2024/03/01", "08:00:00" } };
		// Flag 2 rows show the watch icon and the flag 0 row shows the bike icon.
		int[] icons = { R.drawable.watch, R.drawable.watch, R.drawable.bike };
		// Only the unread watch record, 2024/03/02 with isRead 0, gets listview_unred_bg; the read
		// watch record and the unread bike record both get listview_red_bg.
		int[] bgs = { R.drawable.listview_red_bg, R.drawable.listview_unred_bg, R.drawable.listview_red_bg };
		for (int i = 0; i < 3; i++) {
			View r = row(list, i);
			assertEquals(want[i][0], text(r, R.id.layout_history_list_date));
			assertEquals(want[i][1], text(r, R.id.layout_history_list_time));
			assertTrue(sameDrawable(r.findViewById(R.id.layout_history_list_iv).getBackground(), icons[i]));
			assertTrue("row " + i, sameDrawable(r.findViewById(R.id.layout_history_bg).getBackground(), bgs[i]));
		}
		list.findViewById(R.id.history_list_back).performClick();
		assertTrue(list.isFinishing());
	}

	/**
	 * Long-presses a row, then picks the menu item by id from the dialog's list, failing if the
	 * menu lacks that item.
	 */
	private static void contextMenu(Activity list, int pos, int itemId) {
		assertTrue(row(list, pos).performLongClick());
		idle();
		// The context menu shows as an AlertDialog whose list adapter holds MenuItem objects.
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				items.performItemClick(null, i, items.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/**
	 * Presses one button of the latest dialog, which must be showing, then runs what the press
	 * posted.
	 */
	private static void confirm(int button) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		idle();
	}

	/** Job 2: long press offers delete / delete all, each confirmed; "no" keeps everything. */
	@Test
	public void longPressDeletesAfterConfirm() {
		DBUtil db = db();
		record(0, "2024/03/01", "08:00:00", 0, null);
		record(1, "2024/03/02", "08:00:00", 0, null);
		record(3, "2024/03/03", "08:00:00", 0, null);
		Activity list = open(HistoryListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.history_list_lv);

		// Row 1 is 2024/03/02 because the list runs newest first; the negative button must leave
		// all three records.
		contextMenu(list, 1, R.id.listview_delete);
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, db.findAllHistory().size());

		contextMenu(list, 1, R.id.listview_delete);
		confirm(DialogInterface.BUTTON_POSITIVE);
		// findAllHistory also returns newest first, so 03/03 then 03/01 remain, and the list has
		// re-read its data.
		List<HistoryClass> left = db.findAllHistory();
		assertEquals(2, left.size());
		assertEquals("2024/03/03", left.get(0).getDate());
		assertEquals("2024/03/01", left.get(1).getDate());
		assertEquals(2, lv.getCount());
		assertEquals("2024/03/01", text(row(list, 1), R.id.layout_history_list_date));

		contextMenu(list, 0, R.id.listview_deleteall);
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db.findAllHistory().size());
		contextMenu(list, 0, R.id.listview_deleteall);
		confirm(DialogInterface.BUTTON_POSITIVE);
		// After delete all, findAllHistory returns null rather than an empty list.
		assertNull(db.findAllHistory());
		assertEquals(0, lv.getCount());
	}

	/**
	 * Three events 10 ms apart over 20 ms make a short, fast swipe along y at x 100.
	 */
	private static void fling(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static View content(Activity detail) {
		// The detail screen holds the current record's view as the first child of its content
		// container.
		return ((ViewGroup) detail.findViewById(R.id.history_detail_content)).getChildAt(0);
	}

	/** Job 3: a tapped row opens its detail view; fling switches table/chart; left/right page with end toasts; shown records are read. */
	@Test
	public void detailShowsTappedRecordAndPages() {
		DBUtil db = db();
		record(2, "2024/03/01", "07:00:00", 0, null);
		record(0, "2024/03/02", "08:00:00", 0, null);
		record(1, "2024/03/03", "09:00:00", 0, "70 80 90");
		record(3, "2024/03/04", "10:00:00", 0, null);
		Activity list = open(HistoryListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.history_list_lv);
		// Newest first gives 03/04, 03/03, 03/02, 03/01, so row 1 is the flag 1 heart-rate record
		// of 03/03.
		lv.performItemClick(row(list, 1), 1, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(HistoryDetailActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(HistoryDetailActivity.class, next).setup().get();
		idle();

		assertEquals("2024/03/03  09:00:00", text(detail.getWindow().getDecorView(), R.id.history_detail_time));
		HistoryHrmView hrm = (HistoryHrmView) content(detail);
		assertEquals("171", text(hrm, R.id.layout_history_hrmcontent_max));
		assertEquals("00:12:00", text(hrm, R.id.layout_history_hrmcontent_weightloss));
		ViewFlipper vf = (ViewFlipper) hrm.findViewById(R.id.layout_history_hrm_vf);
		assertTrue(vf.getCurrentView() instanceof HrmContentView);
		// An upward swipe, from 400 to 100, shows the chart; the opposite swipe brings back the
		// table.
		fling(vf, 400, 100);
		assertTrue(vf.getCurrentView() instanceof HrmChartView);
		fling(vf, 100, 400);
		assertTrue(vf.getCurrentView() instanceof HrmContentView);
		// Opening the detail marks only the shown record read: index 1 is 03/03, while index 0,
		// 03/04, has not been shown yet.
		assertEquals(1, db.findAllHistory().get(1).getIsRead());
		assertEquals(0, db.findAllHistory().get(0).getIsRead());

		// Left moves toward newer records, here from 03/03 to 03/04, the flag 3 bike with
		// heart-rate view.
		detail.findViewById(R.id.history_detail_left).performClick();
		HistoryBikeHrmView bh = (HistoryBikeHrmView) content(detail);
		assertEquals("12.5 km", text(bh, R.id.layout_history_bikehrm_d));
		assertEquals("321.5", text(bh, R.id.layout_history_bikehrm_calories));
		// 03/04 is the newest record, so another left only shows the first-data toast and the view
		// stays.
		detail.findViewById(R.id.history_detail_left).performClick();
		assertEquals(detail.getString(R.string.this_is_first_data), ShadowToast.getTextOfLatestToast());
		assertTrue(content(detail) instanceof HistoryBikeHrmView);

		// Two rights go from 03/04 to 03/03 to 03/02, the flag 0 bike view; the next reaches
		// 03/01, the flag 2 watch view, and one more only shows the last-data toast.
		detail.findViewById(R.id.history_detail_right).performClick();
		detail.findViewById(R.id.history_detail_right).performClick();
		HistoryBikeView bike = (HistoryBikeView) content(detail);
		assertEquals("80 rpm", text(bike, R.id.layout_history_bike_ac));
		assertEquals("25.0 km/h", text(bike, R.id.layout_history_bike_as));
		detail.findViewById(R.id.history_detail_right).performClick();
		HistoryWatchView watch = (HistoryWatchView) content(detail);
		assertEquals("128", text(watch, R.id.layout_history_hrmcontent_average));
		detail.findViewById(R.id.history_detail_right).performClick();
		assertEquals(detail.getString(R.string.this_is_last_data), ShadowToast.getTextOfLatestToast());
		// Every record has now been shown once, so every one is marked read.
		for (HistoryClass hc : db.findAllHistory()) {
			assertEquals(1, hc.getIsRead());
		}
	}

	/**
	 * Builds a heart-rate history view for the given chart string and returns its chart, the first
	 * child of the chart layout.
	 */
	private static GraphicalView chart(String data) {
		HistoryClass hc = new HistoryClass();
		hc.setChartData(data);
		HistoryHrmView v = new HistoryHrmView(MyApplication.getInstance(), hc);
		ViewGroup layout = (ViewGroup) v.findViewById(R.id.layout_history_hrmchart_layout);
		return (GraphicalView) layout.getChildAt(0);
	}

	/**
	 * n values of 100, each followed by a space.
	 */
	private static String points(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(100).append(' ');
		}
		return sb.toString();
	}

	/** Chart of the stored points: extra spaces skipped, empty data plots one 0; x axis 5 points a minute up to the next 30 minutes. */
	@Test
	public void chartFromStoredPoints() {
		// Runs of spaces are skipped, giving the points 72, 80 and 95 at x 0, 1 and 2.
		GraphicalView g = chart("  72 80   95 ");
		XYSeries s = g.getDataset().getSeriesAt(0);
		assertEquals(3, s.getItemCount());
		assertEquals(72, s.getY(0), 0);
		assertEquals(95, s.getY(2), 0);
		assertEquals(2, s.getX(2), 0);
		XYMultipleSeriesRenderer r = g.getRenderer();
		// Three points fit within 30 minutes at 5 points a minute, so the axis ends at 150 with
		// seven labels, one per 5 minutes, such as 25 for 5 and 150 for 30.
		assertEquals(150, r.getXAxisMax(), 0);
		assertEquals("5", r.getXTextLabels().get(25.0));
		assertEquals("30", r.getXTextLabels().get(150.0));
		assertEquals(7, r.getXTextLabels().size());
		// Empty, blank and null data each plot a single point of 0.
		for (String empty : new String[] { "", "   ", null }) {
			s = chart(empty).getDataset().getSeriesAt(0);
			assertEquals(1, s.getItemCount());
			assertEquals(0, s.getY(0), 0);
		}
		// 210 points pass 150, so the axis grows to the next 30 minutes, 60 minutes or 300 points,
		// and the seven labels step by 10 minutes.
		r = chart(points(210)).getRenderer();
		assertEquals(300, r.getXAxisMax(), 0);
		assertEquals("10", r.getXTextLabels().get(50.0));
		assertEquals("60", r.getXTextLabels().get(300.0));
		assertEquals(7, r.getXTextLabels().size());
	}
}
