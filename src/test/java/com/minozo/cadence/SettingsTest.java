/*
 * Exercises the settings screen through real clicks and simulated finger drags on WheelView
 * dialogs, then reads both the shown text and the MySpUtil values to check stored choices, unit
 * switches and day limits per month. Tire tests open ChooseTireActivity for a result, pick a row
 * or type a custom size, and hand the result back to SettingsActivity with returnTo. rideTenTurns
 * then feeds two CSC messages into BleHandler and reads the distance it reports, so the chosen
 * size is checked in a ride. Helpers idle the main looper after clicks because dialogs and results
 * are handled there.
 */
package com.minozo.cadence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.module.ChooseTireActivity;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.module.SettingsActivity;
import com.minozo.cadence.utils.MySpUtil;
import com.minozo.cadence.widget.NumericWheelAdapter;
import com.minozo.cadence.widget.WheelView;
import com.prinonix.module.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/** Settings: the profile and its wheel dialogs, units, and the tire size with its use in a ride. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SettingsActivity openSettings() throws Exception {
		// Robolectric records the started intent without starting it, so the Settings activity is
		// built from that intent.
		Activity main = AppHost.launch().get();
		main.findViewById(R.id.main_setting).performClick();
		return Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String profile(Activity s) {
		// Joins the fields as "measure birthday heightunit weightunit gender tire", for example
		// "Metric 1990-01-01 170cm 60kg Male 700x23C".
		return text(s, R.id.Settings_measure) + " " + text(s, R.id.settings_birthday) + " "
				+ text(s, R.id.settings_height_but) + text(s, R.id.settings_height_text) + " "
				+ text(s, R.id.settings_weight_but) + text(s, R.id.settings_weight_text) + " "
				+ text(s, R.id.settings_gender) + " " + text(s, R.id.settings_bike_tire);
	}

	/** Opens a wheel dialog with the given button and returns it laid out at the bottom. */
	private static Dialog openWheels(Activity s, int button) {
		s.findViewById(button).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Wheel dialogs are expected to sit at the bottom of the window, not centred.
		assertEquals(Gravity.BOTTOM, d.getWindow().getAttributes().gravity);
		return d;
	}

	/** A finger drag on the wheel: positive items moves the finger up, to later items. */
	private static void drag(Dialog d, int wheelId, int items) {
		drag(d.findViewById(wheelId), items);
	}

	private static void drag(View wheel, int items) {
		// One item is a seventh of the wheel's height, matching seven visible items; the drag
		// starts at the middle.
		float step = wheel.getHeight() / 7f, y = wheel.getHeight() / 2f;
		// A wheel not yet laid out has height 0, which would make the drag move nothing.
		assertTrue(step > 0);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Two half-item moves per item, upwards for positive items: with height 350 the step is
		// 50, so 2 items are four moves of 25 px, from y 175 to 75.
		for (int i = 0; i < Math.abs(items) * 2; i++) {
			y -= Math.signum(items) * step / 2;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 5, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 5, y, 0));
	}

	private static void done(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
		// Pressing done must close the dialog.
		assertFalse(d.isShowing());
	}

	/** Drags the day wheel to its end and returns the last day it offers. */
	private static int lastDay(Dialog d) {
		// 40 items is more than any month has, so the wheel stops on its last day; the item index
		// is zero-based, hence the +1.
		drag(d, R.id.window303, 40);
		return ((WheelView) d.findViewById(R.id.window303)).getCurrentItem() + 1;
	}

	@Test
	public void profileShowsDefaultsAndWheelChoicesAreStored() throws Exception {
		SettingsActivity s = openSettings();
		MySpUtil sp = MyApplication.getInstance().getSpUtil();
		// Defaults before any choice is made.
		assertEquals("Metric 1990-01-01 170cm 60kg Male 700x23C", profile(s));

		Dialog d = openWheels(s, R.id.settings_birthday);
		// Year +10 gives 2000, month +1 gives February, and the day drag runs to the end, which is
		// the 29th in that leap year.
		drag(d, R.id.window301, 10);
		drag(d, R.id.window302, 1);
		drag(d, R.id.window303, 40);
		done(d, R.id.window3done);
		d = openWheels(s, R.id.settings_height_but);
		// Height +10 from 170 gives 180 cm; weight -5 from 60 gives 55 kg.
		drag(d, R.id.window1wheel, 10);
		done(d, R.id.window1done);
		d = openWheels(s, R.id.settings_weight_but);
		drag(d, R.id.window1wheel, -5);
		done(d, R.id.window1done);
		s.findViewById(R.id.settings_gender).performClick();
		assertEquals("Metric 2000-2-29 180cm 55kg Female 700x23C", profile(s));
		// Gender is stored as 1 for Female.
		assertEquals("2000-2-29 180 55 1", sp.getBirthday() + " " + sp.getHeight() + " "
				+ sp.getWeight() + " " + sp.getGender());

		s.findViewById(R.id.Settings_measure).performClick();
		// 180 cm is 70.9 in, shown as 5'11''; 55 kg is 121.3 lb, shown as 121.
		assertEquals("Imperial 2000-2-29 5'11''ft/in 121lb Female 700x23C", profile(s));
		d = openWheels(s, R.id.settings_height_but);
		// Feet +1 gives 6 and inches -11 from 11 gives 0; weight +29 from 121 gives 150 lb.
		drag(d, R.id.window201, 1);
		drag(d, R.id.window202, -11);
		done(d, R.id.window2done);
		d = openWheels(s, R.id.settings_weight_but);
		drag(d, R.id.window1wheel, 29);
		done(d, R.id.window1done);
		s.findViewById(R.id.settings_gender).performClick();
		assertEquals("Imperial 2000-2-29 6'0''ft/in 150lb Male 700x23C", profile(s));
		// Measure 1 is imperial; 6'0'' is 72 in, or 182.88 cm, stored as 183; 150 lb is 68.0 kg;
		// gender 0 is Male.
		assertEquals("1 183 68 0", sp.getMeasure() + " " + sp.getHeight() + " " + sp.getWeight()
				+ " " + sp.getGender());
	}

	@Test
	public void unitsConvertBothWays() throws Exception {
		// Written before the screen opens, so it starts in imperial.
		MySpUtil sp = new MySpUtil(RuntimeEnvironment.getApplication());
		sp.setMeasure(1);
		sp.setHeight(175);
		sp.setWeight(80);
		SettingsActivity s = openSettings();
		// 175 cm is 68.9 in, shown as 5'9''; 80 kg is 176.4 lb, shown as 176.
		assertEquals("Imperial 1990-01-01 5'9''ft/in 176lb Male 700x23C", profile(s));
		s.findViewById(R.id.Settings_measure).performClick();
		assertEquals("Metric 1990-01-01 175cm 80kg Male 700x23C", profile(s));
		// Switching back shows and keeps 175 and 80 exactly, so the trip through imperial does not
		// change the stored values.
		assertEquals("0 175 80", sp.getMeasure() + " " + sp.getHeight() + " " + sp.getWeight());
	}

	@Test
	public void dayWheelFollowsMonthAndLeapYears() throws Exception {
		// The wheels start at January 1990.
		Dialog d = openWheels(openSettings(), R.id.settings_birthday);
		assertEquals(31, lastDay(d));
		drag(d, R.id.window302, 3); // April
		assertEquals(30, lastDay(d));
		drag(d, R.id.window302, -2); // February 1990
		assertEquals(28, lastDay(d));
		drag(d, R.id.window301, -90); // 1900: by 100, not by 400
		assertEquals(28, lastDay(d));
		drag(d, R.id.window301, 100); // 2000: by 400
		assertEquals(29, lastDay(d));
		drag(d, R.id.window301, 12); // 2012
		assertEquals(29, lastDay(d));
		drag(d, R.id.window301, 1); // 2013 clamps the 29th
		// The day wheel still points at the 29th from 2012 and has to clamp to the last day of
		// February 2013.
		assertEquals(28, ((WheelView) d.findViewById(R.id.window303)).getCurrentItem() + 1);
	}

	@Test
	public void wheelReportsEachChangeAndWrapsWhenCyclic() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new NumericWheelAdapter(0, 9));
		// Seven items over 350 px makes each item 50 px for drag().
		wheel.setVisibleItems(7);
		wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 100, 350);
		final StringBuilder log = new StringBuilder();
		wheel.addChangingListener((w, oldValue, newValue) -> log.append(oldValue + ">" + newValue + " "));
		drag(wheel, 2);
		drag(wheel, -3); // stops at the first item
		wheel.setCyclic(true);
		drag(wheel, -2);
		drag(wheel, 1);
		// Drag -3 from 2 logs only two changes because the wheel stops at 0; once cyclic, going
		// down from 0 wraps to 9.
		assertEquals("0>1 1>2 2>1 1>0 0>9 9>8 8>9 ", log.toString());
	}

	/** Opens the tire list from Settings. */
	private static ChooseTireActivity openTires(SettingsActivity s) {
		s.findViewById(R.id.settings_bike_tire).performClick();
		ShadowActivity.IntentForResult next = shadowOf(s).getNextStartedActivityForResult();
		// Settings asks for the tire with request code 0.
		assertEquals(0, next.requestCode);
		return Robolectric.buildActivity(ChooseTireActivity.class, next.intent).setup().get();
	}

	private static void returnTo(SettingsActivity s, ChooseTireActivity t) {
		assertTrue(t.isFinishing());
		// Hands the tire screen's result code and intent to Settings, as the system would when the
		// tire screen finishes.
		shadowOf(s).receiveResult(t.getIntent(), shadowOf(t).getResultCode(),
				shadowOf(t).getResultIntent());
	}

	/** Types a custom size into the last row's dialog and returns the toast or "" if none. */
	private static String custom(ChooseTireActivity t, String size) {
		ListView lv = (ListView) t.findViewById(R.id.choosetire_listview);
		// The custom size dialog opens from the last row of the list.
		shadowOf(lv).performItemClick(lv.getCount() - 1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(alert).getView()).setText(size);
		// Reset so that only a toast from this attempt is returned.
		ShadowToast.reset();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowToast.shownToastCount() == 0 ? "" : ShadowToast.getTextOfLatestToast();
	}

	/** A ride of ten wheel turns through BleHandler's CSC messages; returns the distance shown. */
	private static String rideTenTurns() {
		// BleHandler is a singleton, so this is the instance tied to the app's service.
		BleHandler h = BleHandler.getInstance(MyApplication.getInstance().mService);
		final String[] distance = new String[1];
		h.setCallBack((BleHandler.BleHandlerCallBack) Proxy.newProxyInstance(
				BleHandler.class.getClassLoader(), new Class<?>[] { BleHandler.BleHandlerCallBack.class },
				(proxy, m, args) -> {
					if (m.getName().equals("onDistanceChanged"))
						distance[0] = (String) args[0];
					return null;
				}));
		// initData and start come before the messages, so the ride starts from zero and counts
		// them.
		h.initData();
		h.start();
		// The first entries go from 100 to 110, the ten wheel turns multiplied by the tire's
		// circumference.
		for (int[] v : new int[][] { { 100, 1000, 50, 1000 }, { 110, 2024, 60, 2024 } }) {
			Message msg = h.obtainMessage(BleController.CSC_VALUE_MSG);
			Bundle b = new Bundle();
			b.putIntArray(BleController.CSC_VALUE, v);
			msg.setData(b);
			msg.sendToTarget();
			idle();
		}
		h.stop();
		// Unhooks the proxy so the singleton no longer writes into this call's array.
		h.setCallBack(null);
		return distance[0];
	}

	@Test
	public void tireSizeIsChosenStoredAndUsedInARide() throws Exception {
		SettingsActivity s = openSettings();
		MySpUtil sp = MyApplication.getInstance().getSpUtil();
		ChooseTireActivity t = openTires(s);
		ListView lv = (ListView) t.findViewById(R.id.choosetire_listview);
		// Row 9 of the list is 26x1.75.
		assertEquals("26x1.75", ((TextView) lv.getAdapter().getView(9, null, lv)
				.findViewById(R.id.layout_choosetire_tv)).getText().toString());
		shadowOf(lv).performItemClick(9);
		returnTo(s, t);
		assertEquals("26x1.75", text(s, R.id.settings_bike_tire));
		// A chosen row is stored as its index, 9, not as a size in millimetres.
		assertEquals(9, sp.getTireSize());
		assertEquals("20.2 m", rideTenTurns()); // 10 x 2.023 m

		t = openTires(s);
		// Empty input and 5001 are refused with a toast, and the tire screen stays open.
		assertEquals("input not empty", custom(t, ""));
		assertEquals("input not standard", custom(t, "5001"));
		assertFalse(t.isFinishing());
		assertEquals("", custom(t, "2100"));
		returnTo(s, t);
		assertEquals("2100", text(s, R.id.settings_bike_tire));
		// A custom size is stored as the millimetres typed, so 2100 gives 10 x 2.1 m = 21.0 m.
		assertEquals(2100, sp.getTireSize());
		assertEquals("21.0 m", rideTenTurns());
	}

	@Test
	public void customTireBounds() {
		ChooseTireActivity t = Robolectric.buildActivity(ChooseTireActivity.class).setup().get();
		// The accepted range is 300 to 5000: 299 and 5001 are refused, while 300 and 5000 finish
		// with the size in the "id" extra.
		assertEquals("input not standard", custom(t, "299"));
		assertEquals("", custom(t, "5000"));
		assertEquals(5000, shadowOf(t).getResultIntent().getIntExtra("id", 0));
		t = Robolectric.buildActivity(ChooseTireActivity.class).setup().get();
		assertEquals("", custom(t, "300"));
		assertEquals(300, shadowOf(t).getResultIntent().getIntExtra("id", 0));
		// the smallest custom size is shown and ridden as millimetres, not read as a row
		MyApplication.getInstance().getSpUtil().setTireSize(300);
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("300", text(s, R.id.settings_bike_tire));
	}
}
