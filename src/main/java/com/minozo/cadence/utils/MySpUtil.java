/*
 * Stores user profile and paired-device settings in the private "setting" preferences file, one
 * key per value. Each setter writes through the one shared Editor and commits at once, and each
 * getter reads its key with a fixed fallback.
 */
package com.minozo.cadence.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MySpUtil {
	private SharedPreferences sp;
	/**
	 * One Editor is reused by every setter. commit writes synchronously, and its boolean result is
	 * ignored.
	 */
	private Editor editor;

	public MySpUtil(Context c) {
		sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void setMeasure(int measure) {
		editor.putInt("measure", measure);
		editor.commit();
	}

	public int getMeasure() {
		// Returns 0 when no measure has been saved.
		return sp.getInt("measure", 0);
	}

	public void setBirthday(String birthday) {
		editor.putString("birthday", birthday);
		editor.commit();
	}

	public String getBirthday() {
		// Returns a fixed default string when no birthday has been saved.
		return sp.getString("birthday", "1990-01-01");
	}

	public void setHeight(int height) {
		editor.putInt("height", height);
		editor.commit();
	}

	public int getHeight() {
		// Returns 170 when no height has been saved.
		return sp.getInt("height", 170);
	}

	public void setWeight(int weight) {
		editor.putInt("weight", weight);
		editor.commit();
	}

	public int getWeight() {
		// Returns 60 when no weight has been saved.
		return sp.getInt("weight", 60);
	}

	public void setGender(int gender) {
		editor.putInt("gender", gender);
		editor.commit();
	}

	public int getGender() {
		return sp.getInt("gender", 0);
	}

	public void setTireSize(int tireSize) {
		editor.putInt("tireSize", tireSize);
		editor.commit();
	}

	public int getTireSize() {
		return sp.getInt("tireSize", 0);
	}

	public void setBondedDevice_hrp(String mac) {
		editor.putString("hrpMac", mac);
		editor.commit();
	}

	public String getBondedDevice_hrp() {
		// Returns null when no device has been saved, as the csc and watch getters do. Callers
		// must check for null.
		return sp.getString("hrpMac", null);
	}

	public void setBondedDevice_csc(String mac) {
		editor.putString("cscMac", mac);
		editor.commit();
	}

	public String getBondedDevice_csc() {
		return sp.getString("cscMac", null);
	}

	public void setBondedDevice_watch(String mac) {
		editor.putString("watchMac", mac);
		editor.commit();
	}

	public String getBondedDevice_watch() {
		return sp.getString("watchMac", null);
	}
}
