/*
 * Shows one tappable balloon image and title for each language entry in an adapter view. The
 * balloon pictures are read from the app assets once, when the adapter is built, and kept in a
 * list that runs parallel to the entries. getView reuses or inflates a row, sizes the image from
 * the given size, and stores the row's position in the image's content description. Tapping the
 * image reads that position back and posts it to the supplied handler.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kuma.lingocards.spanishmexican.R;

public class BalloonAdapter extends BaseAdapter {
    public Context context;
    public Handler handler;
    public int imageSize;
    /**
     * Entries are read through getValue: "code" picks the balloon asset and "title" gives the
     * row's label.
     */
    public List<LanguageInfo> items;
    /**
     * Entry count taken at construction; balloonBitmaps gets exactly this many elements.
     */
    public int count;
    /**
     * Parallel to items by position. An element is null when its asset could not be opened or
     * decoded.
     */
    public ArrayList<Bitmap> balloonBitmaps;

    public BalloonAdapter(Context context, int size, Handler handler,
            List<LanguageInfo> languageDictionary) {
        this.context = context;
        this.handler = handler;
        this.imageSize = size;
        this.items = languageDictionary;

        count = items.size();

        // Prepare balloon images
        balloonBitmaps = new ArrayList<>();
        // Each language's "code" gives the asset path; for example, code "es" gives
        // "balloon/es_balloon.png". A failed open is logged and adds an empty (null) bitmap, so
        // the bitmaps stay in step with the positions.
        for (int i = 0; i < count; i++) {
            String filepath = "balloon/"
                    + languageDictionary.get(i).getValue("code")
                    + "_balloon.png";
            AssetManager assetManager = context.getAssets();

            try {
                InputStream istr = assetManager.open(filepath);
                // BitmapFactory.decodeStream returns null for data it cannot decode, and that null
                // is stored too.
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                balloonBitmaps.add(bitmap);
                istr.close();
            } catch (IOException e) {
                balloonBitmaps.add(null);
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past count maps to the last entry; for example, with count 5, position
        // 7 returns entry 4.
        return position < count ? items.get(position) : items.get(count - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every view field below is set again on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mother_language, null);
        }

        ImageView balloon = (ImageView) convertView
                .findViewById(R.id.language_choice);
        balloon.setImageBitmap(balloonBitmaps.get(position));
        // Integer arithmetic truncates: an imageSize of 700 gives 200 px, and 100 gives 28 (200 /
        // 7 = 28.57).
        balloon.getLayoutParams().height = imageSize * 2 / 7;
        balloon.getLayoutParams().width = imageSize * 2 / 7;
        // The listener reads the position back from here instead of capturing it, so the
        // description must stay a plain integer string.
        balloon.setContentDescription(Integer.toString(position));
        balloon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int typeIndex = Integer.valueOf(v.getContentDescription()
                        .toString());
                Message msg = new Message();
                // what 1 with the "language" key carries the chosen entry's position to the
                // handler's owner.
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("language", typeIndex);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        TextView languageName = (TextView) convertView
                .findViewById(R.id.language_name);
        languageName.setText(items.get(position).getValue("title"));

        return convertView;
    }

}
