/*
 * Lets the user pick a mother language from a grid of balloons. The grid shows entries 1 to 52 of
 * GlobalClass's languages, minus the app's own language. BalloonAdapter posts the tapped position.
 * Without a "mother" extra the handler returns the balloon file name to the caller; with one it
 * saves the language code and opens MainAfterActivity.
 */
package kuma.LingoCards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

import unnamed.BalloonAdapter;
import unnamed.LanguageInfo;

public class MotherLanguageActivity extends Activity {
	public GlobalClass globalClass;
	public Context baseContext;
	public String TAG = MotherLanguageActivity.class.getSimpleName();
	public List<LanguageInfo> languages;
	public Handler handler;
	public Resources resources;
	public String languageCode = null, balloonFileName = null, motherLanguage = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	baseContext = getBaseContext();
    	// Sets fullscreen and AllFunction.sharedGlobal before the layout is built, passing layout
    	// id 4.
    	globalClass = AllFunction.Initialization(this, 4);
    	resources = getResources();		
    	setContentView(R.layout.activity_motherlanguage);
		TextView title = (TextView) findViewById(R.id.mother_language);
		GridView gridView = (GridView)findViewById(R.id.mother_grid);
		globalClass.setMetrics(this); 
		String motherLanguageText = getResources().getString(R.string.NSLS_MOTHER_TONGUE);
		title.setText(motherLanguageText);
		title.setTextSize(globalClass.screenDp/15);
		languages = new ArrayList<LanguageInfo>();
		// Entries 1 to 52 of the full list; subList(1, 53) throws if the list holds fewer than 53
		// entries.
		for(LanguageInfo language : globalClass.getLanguages().subList(1, 53)) {
			if(!language.getField("code").equals(resources.getString(R.string.languageCode))) // skip the app's own language
				languages.add(language);
		}
		motherLanguage = getIntent().getStringExtra("mother");
		// handle the message of child thread
		handler = new Handler(){ 
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 carries the tapped grid position under "language". It indexes the
				// filtered languages list, not the full one, and gives that entry's code plus
				// "_balloon.png".
				if(msg.what==1) {
					int position = msg.getData().getInt("language");
					balloonFileName = languages.get(position).getField("code") + "_balloon.png";
					languageCode = languages.get(position).getField("code");

					if(motherLanguage == null)
						returnLanguageResult(balloonFileName);
					else
						saveLanguage(languageCode);
				}
			}
		};
	
		BalloonAdapter balloonAdapter = new BalloonAdapter(this, globalClass.screenWidth, handler, languages);
		gridView.setAdapter(balloonAdapter);
    }

	// Returns the chosen balloon file to the calling activity.
	public void returnLanguageResult(String balloonFileName) {
    	Intent intent = new Intent(getBaseContext(), MainAfterActivity.class);
    	intent.putExtra("language", balloonFileName);
    	// The caller receives the name under "language" with RESULT_OK. A null name, sent by the
    	// back key, also comes with RESULT_OK.
    	setResult(Activity.RESULT_OK, intent);
    	finish();
    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
	
	// Saves the chosen language and opens the main screen.
	public void saveLanguage(String languageCode) {
		SharedPreferences sharedPreferences = getSharedPreferences("Score", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("language", languageCode);
		// commit writes synchronously, so the code is stored before MainAfterActivity starts.
		editor.commit();
		
		Intent intent = new Intent(getBaseContext(), MainAfterActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// When the screen was opened for a result, back returns a null choice. super.onKeyDown
        	// runs in both cases.
        	if(motherLanguage == null)
        		returnLanguageResult(null);
        }
    	return super.onKeyDown(keyCode, event);
    }
}
