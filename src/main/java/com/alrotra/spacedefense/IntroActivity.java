/*
 * Full-screen splash screen with no title bar. One second after creation it opens RateActivity and
 * finishes itself.
 */
package com.alrotra.spacedefense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class IntroActivity extends Activity {

	Handler handler = new Handler();
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removing the callback stops launchRunnable from opening RateActivity after the user has
		// already left with back.
		handler.removeCallbacks(launchRunnable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.intro_activity);

		// This replaces the field's first Handler. onBackPressed removes the callback from this
		// same instance, so the removal matches the post.
		handler = new Handler();
		handler.postDelayed(launchRunnable, 1000);
	}

	Runnable launchRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(IntroActivity.this, RateActivity.class);
			startActivity(intent);
			finish();
		}

	};

}
