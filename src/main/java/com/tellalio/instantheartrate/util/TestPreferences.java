/*
 * Shows every stored preference from AppParams on one scrolling text screen, one key=value line
 * each, ordered by key.
 */
package com.tellalio.instantheartrate.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellalio.instantheartrate.AppParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * Test screen: lists the app's preferences, remote settings included, as key=value.
 */
public class TestPreferences extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppParams.initInstance(this);
		StringBuilder sb = new StringBuilder();
		// Copying getAll() into a TreeMap sorts the keys in String order, so "Zoom" comes before
		// "alarm"; a null value prints as the text null.
		for (Map.Entry<String, ?> e : new TreeMap<String, Object>(AppParams.getPreferences().getAll()).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		TextView text = new TextView(this);
		text.setText(sb);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
