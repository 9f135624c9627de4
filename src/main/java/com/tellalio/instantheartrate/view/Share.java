/*
 * Shows a ShareList as the whole screen, labelled with the bpm from the launching intent. Choosing
 * an item starts that item's intent and closes this activity.
 */
package com.tellalio.instantheartrate.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.instantheartrate.social.ShareList;
import com.tellalio.instantheartrate.util.Log;

public class Share extends Activity {
	
	public static final String EXTRA_BPM = "bpm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ShareList list = new ShareList(this);
		// A missing extra gives 0, which is shown as "0".
		int bpmInt = getIntent().getIntExtra(EXTRA_BPM, 0);
		list.setShareBpm(String.valueOf(bpmInt));
		ShareList.OnShareListener listener = new ShareList.OnShareListener() {
			@Override
			public void onItemShare(Intent i, String packageName, String name) {
				Log.e("onItemShare");
				startActivity(i);
				finish();
			}
		};
		list.setOnShareListener(listener);
		setContentView(list);
	}
}
