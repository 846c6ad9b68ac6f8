/*
 * Hosts a PanicBuyFragment in the window's content area, with sliding turned off.
 */
package com.mivimex.yoquan.module.main;

import android.os.Bundle;
import android.os.Message;

import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.fragment.PanicBuyFragment;

public class PanicBuyActivity extends SlidingBaseUIActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores the existing one.
		if (savedInstanceState == null) {
			PanicBuyFragment fragment = new PanicBuyFragment();
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
					.commitAllowingStateLoss();
		}
		setSlidingEnabled(false);
	}
	@Override
	protected void handlerMessage(Message msg) {
	}
}
