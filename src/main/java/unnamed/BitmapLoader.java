/*
 * Loads pictures from the app's assets on a background thread, optionally turned grey, and keeps
 * them in a cache of soft references keyed by colour mode and path. loadBitmap returns a cached
 * bitmap at once. Otherwise it returns null and starts a thread that decodes the asset through
 * decodeAsset, applies a colour matrix, stores the result and posts it to a Handler. The Handler
 * then calls the callback with the bitmap and its path. decodeAsset uses a placeholder drawable
 * when the asset cannot be opened.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

import kuma.lingocards.spanishmexican.R;

public class BitmapLoader {

    public Context context;

    public ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache;

    public interface BitmapCallback {
        public void onBitmapReady(Bitmap bitmap, String path);
    }

    public static interface  LoadToken {

    }
    public BitmapLoader(Context context) {
        this.context = context;

        this.bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    }

    // return result if it cached directly, return null if loading
    public Bitmap loadBitmap(final Context context, final String path, boolean isBlackBrown, int scrWidth, int scrHeight, BitmapCallback callback, LoadToken token) {

        // The cache key is the path and the colour mode, so a grey and a coloured version are kept
        // apart. A cached key can hold a cleared soft reference. In that case the code falls
        // through and loads the image again.
        final String cacheKey = isBlackBrown + ":" + path;
        if (bitmapCache.containsKey(cacheKey)) {
            Bitmap bm = bitmapCache.get(cacheKey).get();

            if (bm != null) return bm;
        }

        // A Handler built without a Looper binds to the calling thread's Looper, so loadBitmap
        // must be called on a thread that has one, such as the main thread; the callback then runs
        // on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.onBitmapReady((Bitmap)message.obj, path);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Each load waits half a second first. An interrupt is only logged, and
                    // loading carries on.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                Bitmap orig = decodeAsset(path, scrWidth, scrHeight);

                Paint paint = new Paint();

                ColorMatrix cm;

                if (isBlackBrown)
                {
                    // Each output colour channel becomes 0.33 times the sum of red, green and
                    // blue, so pixel (200, 100, 0) turns into (99, 99, 99); alpha is unchanged.
                    float a = 0.33f;

                    cm = new ColorMatrix(new float[]
                            {
                                    a, a, a, 0, 0,
                                    a, a, a, 0, 0,
                                    a, a, a, 0, 0,
                                    0, 0, 0, 1, 0
                            });

                }else
                {
                    // The identity matrix leaves colours as they are, so the coloured mode still
                    // goes through the same copy and draw steps.
                    cm = new ColorMatrix(new float[]
                            {
                                    1, 0, 0, 0, 0,
                                    0, 1, 0, 0, 0,
                                    0, 0, 1, 0, 0,
                                    0, 0, 0, 1, 0
                            });
                }

                paint.setColorFilter(new ColorMatrixColorFilter(cm));


                // The ARGB_8888 copy is made mutable because a Canvas can only draw into a mutable
                // bitmap.
                Bitmap copied = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight()).copy(Bitmap.Config.ARGB_8888, true);

                Canvas canvas = new Canvas(copied);
                canvas.drawBitmap(copied, 0, 0, paint);
                canvas.save();
                canvas.restore();

                // The bitmap is stored before it is delivered, so a later call with the same key
                // gets it directly while the soft reference holds.
                bitmapCache.put(cacheKey, new SoftReference<Bitmap>(copied));

                Message replyMsg = handler.obtainMessage(0, copied);
                handler.sendMessage(replyMsg);
            }
        };
        thread.start();

        return null;
    }

    public Bitmap decodeAsset(String assetPath, int screenWidth, int screenHeight)
    {
        Bitmap bm;

        AssetManager asset = context.getAssets();
        try {

            InputStream is = asset.open(assetPath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 quarters each dimension, so an 800x600 asset decodes to 200x150.
            options.inSampleSize = 4;

            bm = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), options);
            is.close();
        }
        catch (IOException ex)
        {
            // When the asset fails to open, the placeholder drawable is returned instead and no
            // exception reaches the caller.
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
            ex.printStackTrace();
        }

        return bm;
    }
}
