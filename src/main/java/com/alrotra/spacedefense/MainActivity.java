/*
 * Hosts the game screen. onCreate marks the game as running, goes full-screen and runs
 * StartupTask. Its onPreExecute sets the layout, requests the banner and loads saved progress, and
 * its onPostExecute starts two background loops. One loop writes the static saveData every 1.5
 * seconds; the other shows or hides the banner every minute according to connectivity. The back
 * button opens a quit dialog whose yes button clears gameRunning, pauses the surface view,
 * releases its music and finishes. onPause and onResume pause and resume the surface view and its
 * music while the game is running.
 */
package com.alrotra.spacedefense;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {

	/**
	 * The task does no background work. Both of its callbacks run on the UI thread, so it only
	 * splits setup into onPreExecute and starting the loops into onPostExecute.
	 */
	public class StartupTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Saving runs off the UI thread. SaveStorage's methods are synchronized on the class,
			// so this write cannot overlap a load or an existence check.
			new Thread(new Runnable() {
				public void run() {
					// Writes the save every 1.5 seconds for as long as gameRunning stays true and
					// this screen is not destroyed; either ends the loop after its current sleep.
					while (gameRunning && !isDestroyed()) {
						// Writes whatever saveData holds at that moment, so changes made elsewhere
						// reach the disk on the next pass.
						SaveStorage.saveObject(getBaseContext(), "savedData.dat", saveData);
						try {
							Thread.sleep(1500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			new Thread(new Runnable() {
				public void run() {
					while (gameRunning && !isDestroyed()) {
						// View visibility must be changed on the UI thread, so the connectivity
						// check and the update are posted there; this thread only waits.
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isNetworkConnected())
									adView.setVisibility(View.VISIBLE);
								else
									adView.setVisibility(View.GONE);
							}
						});
						
						try {
							// With a 60-second sleep, a change in connectivity can take up to a
							// minute to show or hide the banner. Clearing gameRunning can also
							// take up to a minute to end this thread.
							Thread.sleep(60000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			
		}

		@Override
		protected void onPreExecute() {
			// execute() runs onPreExecute at once on the calling thread, so the layout and view
			// fields are set before onCreate returns.
			setContentView(R.layout.main_activity);
			surfaceView = (MainSurfaceView)findViewById(R.id.mainSurfaceView);
			loadingLayout = (LinearLayout)findViewById(R.id.loading);
			adView = (AdView)findViewById(R.id.adView);
					
			AdRequest adRequest = new AdRequest.Builder().build();	
			
			adView.loadAd(adRequest);
			
			// A fresh SaveData is the fallback, and stays when loadObject returns null because both
			// files fail.
			saveData = new SaveData();			
			// fileExists is true when either the file or its old_ copy exists. loadObject can
			// therefore still recover the backup when the main file is missing.
			if(SaveStorage.fileExists(getBaseContext(), "savedData.dat")) {
				SaveData loaded = (SaveData)SaveStorage.loadObject(getBaseContext(), "savedData.dat");
				if(loaded != null) saveData = loaded;
			}
			
		}

	}

	MainSurfaceView surfaceView;
	/**
	 * These static fields outlive any one instance. Each onCreate sets gameRunning to true again,
	 * and each onPreExecute replaces saveData.
	 */
	static LinearLayout loadingLayout;
	static boolean gameRunning;
	
	static SaveData saveData;
	
	AdView adView;
	/**
	 * Returns true only when an active network exists and it reports itself connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		}

		return ni.isConnected();
	}
	/**
	 * Builds a new untitled dialog on every call. It spans the full width, stays open on outside
	 * touches, and places the message above a row of share, no and yes buttons.
	 */
	private Dialog buildQuitDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		TextView text = new TextView(this);
		text.setTypeface(RateActivity.typeface);
		text.setText(getString(R.string.quit_game));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20.0F);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(textParams);
		
		mainLayout.addView(text);

		LinearLayout subLayout = new LinearLayout(this);
		LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		subLayout.setLayoutParams(subLayoutParams);
		
		Button shareButton = new Button(this);
		shareButton.setTypeface(RateActivity.typeface);
		shareButton.setText(getString(R.string.share));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A weight of 1 on each of the three buttons splits the row into equal widths.
		buttonParams.weight = 1.0f;
		shareButton.setLayoutParams(buttonParams);
		
		subLayout.addView(shareButton);
		
		Button noButton = new Button(this);
		noButton.setTypeface(RateActivity.typeface);
		noButton.setText(getString(R.string.no));
		LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams2.weight = 1.0f;
		noButton.setLayoutParams(buttonParams2);
		
		subLayout.addView(noButton);

		Button yesButton = new Button(this);
		yesButton.setTypeface(RateActivity.typeface);
		yesButton.setText(getString(R.string.yes));
		LinearLayout.LayoutParams buttonParams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams3.weight = 1.0f;
		yesButton.setLayoutParams(buttonParams3);
		
		subLayout.addView(yesButton);		
		
		mainLayout.addView(subLayout);		
		
		dialog.setContentView(mainLayout);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The current window attributes are copied first, so only the width changes.
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Shares a store link built from this app's own package name as plain text through
				// a chooser.
				intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, ""));
			}

		});
		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				dialog.dismiss();
			}

		});
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing gameRunning lets both background loops end after their current sleep.
				gameRunning = false;
				if(surfaceView != null) {
					surfaceView.paused = true;
					// The music is released, not paused. onResume will not restart it, because
					// gameRunning is now false.
					surfaceView.music.release();
				}
				dialog.dismiss();
				finish();
			}

		});

		return dialog;

	}
	@Override
	public void onBackPressed() {
		Dialog dialog = buildQuitDialog();
		dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is set before StartupTask runs, because both loops test it on their first pass.
		gameRunning = true;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		StartupTask startupTask = new StartupTask();
		startupTask.execute(); 
	}

	@Override
	protected void onDestroy() {
		// adView is assigned in onPreExecute, which runs inside onCreate.
		adView.destroy();
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
		
		// After the quit button clears gameRunning, this guard keeps these calls off music that
		// has been released.
		if(gameRunning && surfaceView != null) {
			surfaceView.paused = true;
			if(surfaceView.music.isPlaying())
				surfaceView.music.pause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(gameRunning && surfaceView != null) {
			surfaceView.paused = false;
			if(!surfaceView.music.isPlaying())
				surfaceView.music.start();
		}
	}

}
