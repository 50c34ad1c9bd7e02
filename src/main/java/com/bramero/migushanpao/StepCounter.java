/*
 * Shared singleton that keeps a single step count in a private SharedPreferences file, overwriting
 * it on each save.
 */
package com.bramero.migushanpao;

import android.content.Context;
import android.content.SharedPreferences;

public class StepCounter {
	private static final String KEY_STEP = "key_step";
	private static final String KEY_STEP_DATA = "key_step_data";
	
	private static StepCounter instance = new StepCounter();
	private Context ctx;
	private StepCounter() {}
	
	/**
	 * Replaces the stored context on every call, so later saveStep and pickStep calls use
	 * whichever context was passed most recently.
	 */
	public static StepCounter getInstance(Context ctx) {
		instance.ctx = ctx;
		return instance;
	}
	
	/**
	 * @param step 步数
	 */
	public boolean saveStep(int step) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(KEY_STEP, Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_STEP_DATA, step);
		// commit writes synchronously, so a pickStep right after this call sees the new value.
		editor.commit();
		return true;
	}
	
	/**
	 * @return 步数
	 */
	public int pickStep() {
		// Returns 0 when no step count has been saved yet.
		return ctx.getSharedPreferences(KEY_STEP, Context.MODE_PRIVATE).getInt(KEY_STEP_DATA, 0);
	}
}
