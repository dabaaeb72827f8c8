/*
 * Static helpers shared by the activities: level and card-count arithmetic over Card and AppRecord
 * lists, audio setup for SoundPool and MediaPlayer, bitmap and view sizing, connectivity and
 * package checks, an MD5 hex digest, and the level-up dialog. Two static fields carry state
 * between calls. sharedGlobal is set by Initialization and read by getLanguageCodeByAppId and
 * levelUpMsg. soundId is written by SoundPool_Setup and read by its load listener.
 */
package kuma.LingoCards.Global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kuma.LingoCards.SpecialViews.CircleView;
import kuma.lingocards.spanishmexican.R;

import unnamed.AdBannerView;
import unnamed.AdRequest;
import unnamed.AdSizes;
import unnamed.AppRecord;
import unnamed.Card;
import unnamed.LanguageInfo;
import unnamed.ScoreTracker;

public class AllFunction {
	/** Sticky immersive full screen: both bars hidden; a swipe shows them briefly. */
	public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	public static GlobalClass sharedGlobal = null;
	public static int soundId = 0;
	/**
	 * Collects level values in card order, each shifted by levelV, adding a value only when it
	 * differs from the last one added. Example: levels 1, 1, 2, 2, 3 with levelV 0.5 give [1.5,
	 * 2.5, 3.5]. A level that comes back later, as in 1, 2, 1, is added again. An empty list gives
	 * an empty result.
	 */
	public final static List<Float> AllLevel(final List<Card> allFundamentalCards, final double levelV) {
		List<Float> allLevels = new ArrayList<Float>();
		int totalPages = 0;
		for(int i = 0; i < allFundamentalCards.size() ; i++) {
			float value = allFundamentalCards.get(i).getLevel() + (float) levelV;
			if(allLevels.size() == 0)
				allLevels.add( value );
			else if(allLevels.size() != 0 && allLevels.get(totalPages) != value) {
				// totalPages always indexes the last element, so each value is compared only with
				// the most recent one; the Float is unboxed, so the comparison is numeric.
				totalPages++;
				allLevels.add( value );
			}
		}
		return allLevels;
	}
	
	/**
	 * Sets sharedGlobal, which getLanguageCodeByAppId and levelUpMsg read, so
	 * one of the activities must call this first.
	 */
	public static GlobalClass Initialization(final Activity activity, final int layoutid) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sharedGlobal = (GlobalClass) activity.getApplicationContext();
		sharedGlobal.initGlobal(activity, layoutid);
		return sharedGlobal;
	}
	
	public static void SoundPool_Setup(final SoundPool soundPool, final boolean fromDescriptor, final AssetFileDescriptor afd, final InputStream fis) {
    	// The listener is installed before load so that completion is seen. It plays the ID held
    	// in the static soundId at full volume on both channels, with no loop, at rate 2 (double
    	// speed).
    	soundPool.setOnLoadCompleteListener( new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int arg1,
					int status) {
				soundPool.play(AllFunction.soundId, 1, 1, 0, 0, 2);
			}
		});
		try {
    		int soundId;
	        // SoundPool loads from a path or a descriptor, not from a stream, so a stream is first
	        // copied in 16 KB chunks to a temporary .mp3 file.
	        if(!fromDescriptor) {
	    		File temp = File.createTempFile("convertedFile", ".mp3");
	    	    // Write to temp file
	    		FileOutputStream fos = new FileOutputStream(temp);
	    	    byte[] buffer = new byte[16384];
	    	    int r;
	    		while ((r = fis.read(buffer)) != -1) {
	    			fos.write(buffer, 0, r);
	            } 
	    		fos.close();
	    		soundId = soundPool.load(temp.getAbsolutePath(), 1);
	        } else soundId = soundPool.load(afd, 1);
			AllFunction.soundId = soundId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void set_rate(MediaPlayer mPlayer, float rate) {
	    // Only the speed is changed in the player's current playback parameters; setPlaybackParams
	    // needs API level 23 or later.
	    mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(rate));
	}
    
    public static String adaptLanguageName(String languageCode) {
    	// The three Chinese codes are checked on the argument; any other code is returned as is.
    	if(languageCode.equals("zh-HK"))
    		languageCode = "zh_hk";
    	else if(languageCode.equals("zh-TW"))
			languageCode = "zh_tw";
		else if(languageCode.equals("zh-CN"))
			languageCode = "zh_cn";
		return languageCode;
    }

	public static Bitmap getBitmapRes(final Resources resources, final int resID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The resource is decoded at its full pixel size, with no density scaling, no subsampling
		// and no dithering, as 32-bit ARGB.
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = 1;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(resources, resID, options); 
	}
	
	public static String[] getLanguageCodeByAppId(String appId) {
		String[] codeWithUname = {"", ""};
		// The text after the last dot is matched against each language's "uname", ignoring case.
		// Example: "kuma.lingocards.spanishmexican" is compared as "spanishmexican"; an appId with
		// no dot is compared whole. The first match fills {code, uname}; with no match {"", ""} is
		// returned.
		String uname = appId.substring(appId.lastIndexOf(".") + 1);
		for(LanguageInfo l : sharedGlobal.getLanguages()) {
			String languageUname = l.getField("uname");
			if(languageUname.toLowerCase().equals(uname.toLowerCase())) {
				codeWithUname[0] = l.getField("code");
				codeWithUname[1] = languageUname;
				break;
			}
		}
		return codeWithUname;
	}

	public static boolean isConnectedtoInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if(info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true as soon as any reported network is CONNECTED. It returns false
					// when the service or its list is null.
					if(info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isPackageExisted(String targetPackage, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}
		if(info == null)
			return false;
		return true;
	}
	
	public static final void levelUpMsg(final Context context, final boolean localAlready, final boolean skipadAll) {
		final TextView closeButton;
		AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LayoutInflater inflater = LayoutInflater.from(context);
		View textEntryView = inflater.inflate(R.layout.levelup_view, null);		
		textEntryView.setSystemUiVisibility(IMMERSIVE_FLAGS);
        
		final ViewGroup adContainer = (FrameLayout) textEntryView.findViewById(R.id.adViewLevelUp);
		// show_Ad ignores skipadAll, so it alone sets the countdown length below; the banner also
		// requires skipadAll to be false.
		boolean show_Ad = (!localAlready && isConnectedtoInternet(context));
		if(show_Ad && !skipadAll) {
			final AdBannerView ad = new AdBannerView(context);
			ad.setAdUnitId(sharedGlobal.getS(R.string.pubid));
			ad.setAdSize(AdSizes.LEVEL_UP_BANNER);
			ad.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL));
			AdRequest adRequest = new AdRequest.Builder().build();
			adContainer.addView(ad);
			ad.loadAd(adRequest);
		}
		
		CircleView circle = (CircleView) textEntryView.findViewById(R.id.circleBackground);
		// The circle and the image become squares of 72% of the screen width. Example: 1080 px
		// gives 777, and setParams adds 777 / 6 = 129 px of side padding.
		setParams(circle, sharedGlobal.screenWidth * 72/100);
		ImageView levelUppic = (ImageView) textEntryView.findViewById(R.id.levelUpImage);
		setParams(levelUppic, sharedGlobal.screenWidth * 72/100);
		final TextView msg = (TextView) textEntryView.findViewById(R.id.levelUpMsg);
		msg.setText(context.getString(R.string.NSLS_LEVEL_UP));
		msg.setTextSize(sharedGlobal.screenDp/11);		
		closeButton = (TextView) textEntryView.findViewById(R.id.waitComplete);
		final String downloadingMsg = context.getString(R.string.NSLS_DOWNLOADING111);
		final String closeMsg = context.getString(R.string.NSLS_CLOSE);
		closeButton.setText(downloadingMsg);
		closeButton.setTextSize(sharedGlobal.screenDp/14);
		 
		final TextView topPadding = (TextView) textEntryView.findViewById(R.id.cheerUp);
		topPadding.setText(context.getString(R.string.NSLS_CHEERING_UP));
		topPadding.setTextSize(sharedGlobal.screenDp/11);
		
		builder.setView(textEntryView);
		final AlertDialog dialog = builder.show();
		// This Handler binds to the calling thread's Looper, so levelUpMsg must run on a thread
		// that has one, normally the UI thread; the worker below posts to it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what > 0)
					closeButton.setText(downloadingMsg);
				else {
					closeButton.setText(closeMsg);
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.cancel();
						}
					});
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Random rand = new Random();
				// The close control stays locked for 3 to 8 seconds when an ad may show, and for 1
				// second otherwise. Each second the worker sends the decremented count. A positive
				// count keeps the downloading text; 0 switches to the close text and makes a tap
				// cancel the dialog. Example: a count of 3 sends 2, 1, 0.
				int timerCount = rand.nextInt(6) + 3;
				if(!show_Ad) timerCount = 1;
				while(timerCount > 0) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {	}
					handler.sendEmptyMessage(--timerCount);
				}
			}
		}).start();
	}
	
	public static void mediaPlayerSetup(final MediaPlayer mp, final Object audiosource, final float rate) {
		// The work runs on a new thread because prepare blocks. An AssetFileDescriptor is read
		// through its offset and length. Any other object is cast to FileDescriptor; a
		// ClassCastException or an I/O error is printed and dropped. Playback starts from the
		// prepared listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mp.reset();
					if(audiosource instanceof AssetFileDescriptor) {
						AssetFileDescriptor afd = (AssetFileDescriptor)audiosource;
				        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} else 
						mp.setDataSource((FileDescriptor) audiosource);
                    set_rate(mp, rate);
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
						@Override
						public void onPrepared(final MediaPlayer mp) {
							mp.start();
						}
                    });
                    mp.prepare();
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}).start();
	}
    
    //getting the display padding
    public static int paddingValue(int screenWidth) {
    	int nextPadding;
    	// Widths above 720 get 90. A width of exactly 720 gets 50.
    	if(screenWidth > 720)
    		nextPadding = 90;
    	else
    		nextPadding = 50;
    	return nextPadding;
    }
    
    //get the number of cards before the first unavailable or gap entry
    public static int contentDisplay(List<AppRecord> list) {
    	int q = 0;
    	 for(AppRecord t : list) {
    		 String remarks = t.getField("remarks");
    		 // Example: remarks ok, ok, gap, ok give 2. An empty list gives 0.
    		 if(remarks.equals("no voice") || remarks.equals("coming soon") || remarks.equals("gap"))
    			 break;
    		 q++;
    	 } 
    	 return q;
    }
    
    //displays the number of cards on different maps
    public static int mainDisplay(int id_map, List<AppRecord> stageCards) {
    	// The method counts records not marked "gap" whose level is at most id_map + 0.01.
    	// Example: id_map 2 with levels 1.0, 2.0 and 2.5 counts 2.
    	double levelId = id_map + 0.01;
    	double map_level = 0;
    	int display = 0;
    	for(int k = 0; k < stageCards.size(); k++) {
    		if(stageCards.get(k).getField("remarks").equals("gap")) continue;
	        map_level = stageCards.get(k).getLevel();
	        if(levelId > map_level || levelId == map_level) 
	        	display++; 
    	}
    	return display;
    }
    
    public static int randomDisplay(List<AppRecord> list, int begin) {
    	int p = contentDisplay(list);
    	// Past the last set (every set open) the pick would land on the gap after it: pick from all.
    	if(begin > p) begin = 1;
    	// The result is a uniform pick in [begin, p] less one, giving a zero-based index. Example:
    	// p 5 and begin 3 return 2, 3 or 4. With p 0, begin becomes 1, the range is empty, and 0
    	// is returned.
    	int display = (int) (Math.random() * (p - begin + 1)) + begin;
    	return display - 1;
    }
    
    public static final int displayCal(final List<Card> allFundamentalCards, final List<Float> allLevels, final int display, final double levelV) {
    	int display_level = display;
    	float currentPoint = ScoreTracker.getCurrentPoint();
    	// When points are below the last entry of allLevels, the method counts cards whose level
    	// is at most currentPoint - levelV; otherwise display is returned unchanged. Example:
    	// levelV 0.5, points 2.5 and levels 1, 1, 2, 3 give 3. An empty allLevels throws
    	// IndexOutOfBoundsException.
    	if(currentPoint < allLevels.get(allLevels.size()-1)) {
	    	float transforming = currentPoint-(float)levelV+0.001f;//To calculate that current level, rounding error handle
	    	display_level = 0;
	    	for(int i = 0; i<allFundamentalCards.size(); i++) {
	    		if(transforming >= allFundamentalCards.get(i).getLevel())
	    			display_level++;
	    	}
    	}
    	return display_level;
    } 
    
    //returns the md5 value of a string
    public static final String md5(final String password) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(password.getBytes());
            byte messageDigest[] = digest.digest();
 
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Each byte is masked to 0-255 and padded to two hex digits, giving 32 lowercase
                // characters. getBytes uses the platform's default charset.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
 
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public static void setParams(Activity activity, ImageView padding, final int drawableId, final int paddingh) {
    	padding.setImageBitmap(AllFunction.getBitmapRes(activity.getResources(), drawableId));
		// The view must already have layout params; it becomes a square of paddingh pixels.
		ViewGroup.LayoutParams layoutParams = padding.getLayoutParams();
		layoutParams.height = paddingh;
		layoutParams.width = paddingh;
		padding.setLayoutParams(layoutParams);
	}
	
	public static void setParams(View padding, final int paddingh) {
		ViewGroup.LayoutParams layoutParams = padding.getLayoutParams();
		layoutParams.height = paddingh;
		layoutParams.width = paddingh;
		padding.setLayoutParams(layoutParams);
		// Left and right padding are each one sixth of the side. Example: 600 gives 100.
		final int paddingSize = paddingh/6;
		padding.setPadding(paddingSize, 0, paddingSize, 0);
	}
}
