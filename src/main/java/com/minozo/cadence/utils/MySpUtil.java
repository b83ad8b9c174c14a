package com.minozo.cadence.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Wrapper over the "setting" preferences file. Each setter commits synchronously on the calling
 * thread.
 */
public class MySpUtil {
	private SharedPreferences sp;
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
		int measure = sp.getInt("measure", 0);
		return measure;
	}

	public void setBirthday(String birthday) {
		editor.putString("birthday", birthday);
		editor.commit();
	}

	public String getBirthday() {
		// The defaults here, and for height 170 and weight 60, are what callers see before the
		// user saves anything.
		String birthday = sp.getString("birthday", "1990-01-01");
		return birthday;
	}

	public void setHeight(int height) {
		editor.putInt("height", height);
		editor.commit();
	}

	public int getHeight() {
		int height = sp.getInt("height", 170);
		return height;
	}

	public void setWeight(int weight) {
		editor.putInt("weight", weight);
		editor.commit();
	}

	public int getWeight() {
		int weight = sp.getInt("weight", 60);
		return weight;
	}

	public void setGender(int gender) {
		editor.putInt("gender", gender);
		editor.commit();
	}

	public int getGender() {
		int gender = sp.getInt("gender", 0);
		return gender;
	}

	public void setTireSize(int tireSize) {
		editor.putInt("tireSize", tireSize);
		editor.commit();
	}

	public int getTireSize() {
		int tireSize = sp.getInt("tireSize", 0);
		return tireSize;
	}

	public void setBondedDevice_hrp(String mac) {
		editor.putString("hrpMac", mac);
		editor.commit();
	}

	public String getBondedDevice_hrp() {
		// Returns null when no device has been bonded, so callers must check for null. The same
		// holds for the csc and watch getters.
		String s = sp.getString("hrpMac", null);
		return s;
	}

	public void setBondedDevice_csc(String mac) {
		editor.putString("cscMac", mac);
		editor.commit();
	}

	public String getBondedDevice_csc() {
		String s = sp.getString("cscMac", null);
		return s;
	}

	public void setBondedDevice_watch(String mac) {
		editor.putString("watchMac", mac);
		editor.commit();
	}

	public String getBondedDevice_watch() {
		String s = sp.getString("watchMac", null);
		return s;
	}
}
