/*
 * Fills list rows for test results. The ArrayAdapter superclass inflates or reuses the row layout,
 * and getView then writes the value, time, date and note of the result into that row's text views.
 */
package com.tellalio.instantheartrate.storage;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellalio.instantheartrate.R;

import java.util.List;

public class TestResultAdapter extends ArrayAdapter<TestResult> {
	int numItems = 0;
	
	public TestResultAdapter(Context context, int resource,
			int textViewResourceId, List<TestResult> objects) {
		// The row layout must contain textValue, textTime, textDate and textNote, because getView
		// looks each of them up.
		super(context, resource, textViewResourceId, objects);
		this.setNotifyOnChange(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TestResult tr = getItem(position);		
		View v = super.getView(position, convertView, parent);		
		TextView tv = (TextView) v.findViewById(R.id.textValue);
		// The cast truncates, so 72.9 is shown as "72".
		tv.setText("" + (int)tr.result);
		
		tv = (TextView) v.findViewById(R.id.textTime);
		tv.setText(DateFormat.getTimeFormat(tv.getContext()).format(tr.timeOfTest));
		
		tv = (TextView) v.findViewById(R.id.textDate);
		tv.setText(DateFormat.getDateFormat(tv.getContext()).format(tr.timeOfTest));

		tv = (TextView) v.findViewById(R.id.textNote);
		tv.setText(tr.note);
		// INVISIBLE rather than GONE keeps the note's space, so rows with and without notes take
		// the same room.
		tv.setVisibility(tr.note.length() != 0 ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
	
	@Override
	public long getItemId(int position) {
		// The creation time in milliseconds serves as the item id, so two results created in the
		// same millisecond share an id.
		return getItem(position).timeCreated.getTime();
	}
}
