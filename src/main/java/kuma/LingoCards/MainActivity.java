/*
 * Start screen. It initializes GlobalClass and records today's date when launched with
 * Launch_Already. With no saved language it sends the user to the mother-language picker.
 * Otherwise it waits five seconds, shows an interstitial and opens MainAfterActivity.
 * createHandler must run before the worker starts, since the worker posts to handler.
 */
package kuma.LingoCards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

import unnamed.SafeHandler;

public class MainActivity extends Activity {
	public Handler handler;
	public GlobalClass globalClass;

	@SuppressLint("HandlerLeak") public void createHandler() {
		// The message comes from the sleep worker, so the interstitial is shown on the UI thread.
		handler = new SafeHandler(this) { 	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// show the ads
				globalClass.displayInterstitial(MainActivity.this, true, false);
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		//initialize global environment
		globalClass = (GlobalClass) getApplicationContext();
		globalClass.initGlobal(this, 0);
		
		boolean launch_or_not = false;
		try {
			// With no extras, getExtras returns null; the NullPointerException is caught and the
			// flag stays false.
			launch_or_not = getIntent().getExtras().getBoolean("Launch_Already", false);
			System.out.println("launch_or_not: " + launch_or_not);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(launch_or_not) {
			Calendar calTime = Calendar.getInstance();
			globalClass.lastDay = calTime.get(Calendar.DATE); 
			// Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12.
			globalClass.lastMonth = calTime.get(Calendar.MONTH)+1;
			System.out.println("DATE " + globalClass.lastDay);
			System.out.println("MONTH " + globalClass.lastMonth);
		}

		if(AllFunction.isConnectedtoInternet(this) && globalClass.unused) {
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
		}
		
		createHandler();
		if(globalClass.language == null) {
			Intent intent = new Intent(getBaseContext(), MotherLanguageActivity.class);
			// The string "null", not an absent extra, makes the picker save the choice itself
			// rather than return a result.
			intent.putExtra("mother", "null");
			startActivity(intent);
			finish();
		}
		else {
			if( getResources().getBoolean(R.bool.activation_first) ) {
				Calendar calTime =Calendar.getInstance();
				if(globalClass.lastDay != calTime.get(Calendar.DATE) || globalClass.lastMonth != calTime.get(Calendar.MONTH)+1) {
					globalClass.lastDay = calTime.get(Calendar.DATE); 
					globalClass.lastMonth = calTime.get(Calendar.MONTH)+1;
				}
			}
			new Thread(sleepRunnable).start();
		}
	}
	// waits on the start page, shows the ad, then opens the main screen
	public Runnable sleepRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// An interrupt skips the ad message, but the main screen still opens.
				Thread.sleep(5000);
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getBaseContext(), MainAfterActivity.class);
			startActivity(intent);
			finish();
		}
	};
}
