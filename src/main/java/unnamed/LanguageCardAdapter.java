/*
 * Builds one card view per record for a list widget: setup copies screen metrics, language and
 * purchase state from the global object, and getView then inflates a card, fills its upper word in
 * the source language and its lower word in the chosen language, loads its picture from hashed
 * asset paths, and shades and wires it by lock state. Taps on an open card's image post a Message
 * with what 1 to the handler given to setup, taps on a locked one post what 2, both with the
 * card's position in the bundle. setup must run before cards are drawn, since getView reads dp,
 * language, handler and the lock inputs it stores.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.LingoCards.SpecialViews.SquareImageView;
import kuma.lingocards.spanishmexican.R;

/**
 * Backs a list of language cards. Each card is inflated anew, since a recycled view still shows
 * the card it was built for.
 */
public class LanguageCardAdapter extends BaseAdapter {
    public Context context;
    public List<AppRecord> items= new ArrayList<>(0);
    public String language;
    public int screenWidth,screenHeight,dp;
    public int screenDensity;
    public Resources resources;
    public Handler handler;
    /**
     * Stays 0 until setup stores the caller's mode; it is only passed on to the lock check.
     */
    public int displayMode=0;
    public int modeContent;
    public boolean fullVersion;
    public boolean ancientCustomer;

    public static class ViewHolder {
        public SquareImageView mainImage,transparentImage;
        public TextView downWord,upWord;
    }
    public LanguageCardAdapter(Context context) {
        this.context = context;
        resources=context.getResources();
    }


    /**
     * Keeps the caller's list by reference and copies the other settings out of gc, so later
     * changes to gc reach the cards only after setup runs again.
     */
    public void setup(GlobalClass gc, List<AppRecord> list, Handler handler, int mode){
        items=list;
        language=gc.language;
        screenWidth=gc.screenWidth;
        screenHeight=gc.screenHeight;
        dp=gc.screenDp;
        screenDensity=gc.screenDensity;
        this.handler=handler;
        this.displayMode=mode;
        this.modeContent=gc.getModeContent();
        // Purchase state is read once here; a purchase made afterwards changes the lock shading
        // only after a new setup call.
        this.fullVersion= PurchaseCheck.hasFullVersion(gc);
        this.ancientCustomer=gc.getAncientCustomerOrNot();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View card_view;
        // Built anew even for a recycled view: it still shows the words, image, lock state and
        // position of the card it was built for.
        {
            AppRecord item = (AppRecord) getItem(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            card_view = inflater.inflate(R.layout.main_langue_withword, null);
            final ImageView coverflow_background = (ImageView) card_view.findViewById(R.id.coverflow_background);
            final SquareImageView mainImage, transparentImage;
            mainImage = (SquareImageView) card_view.findViewById(R.id.mainimage);
            transparentImage = (SquareImageView) card_view.findViewById(R.id.transparent);
            final TextView downword, upword;
            LinearLayout cardLayout = (LinearLayout) card_view.findViewById(R.id.linearlayout);
            LinearLayout up = (LinearLayout) card_view.findViewById(R.id.up);
            LinearLayout down = (LinearLayout) card_view.findViewById(R.id.down);
            upword = (TextView) card_view.findViewById(R.id.upword);
            downword = (TextView) card_view.findViewById(R.id.downword);
            // The position is stored as text in the content descriptions; the click listeners
            // parse it back from the tapped view to fill the message bundle.
            cardLayout.setContentDescription(Integer.toString(position));
            mainImage.setContentDescription(Integer.toString(position));

            GradientDrawable drawable_up = new GradientDrawable();
            GradientDrawable drawable_down = new GradientDrawable();
            GradientDrawable drawable_bg = new GradientDrawable();
            // Integer division happens before widening: dp of 25 gives a radius of 12, not 12.5.
            float cornerRadius = dp / 2;
            drawable_up.setColor(Color.WHITE);
            drawable_down.setColor(Color.WHITE);
            drawable_bg.setColor(Color.WHITE);
            // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the upper strip rounds only its top corners and the lower strip only its bottom
            // ones.
            float[] radius_up = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
            float[] radius_down = {0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            drawable_up.setCornerRadii(radius_up);
            drawable_down.setCornerRadii(radius_down);
            up.setBackground(drawable_up);
            down.setBackground(drawable_down);

            // The remarks field selects the card kind: "gap" blanks the card, "helper" shows fixed
            // text, and any other value makes a word card; a null value would make equals throw.
            String flag = item.getField("remarks");

            // INVISIBLE rather than GONE keeps the gap card's space in the row while showing
            // nothing.
            if (flag.equals("gap")) {
                upword.setText("");
                downword.setText("");
                up.setBackgroundResource(0);
                down.setBackgroundResource(0);
                upword.setBackgroundResource(0);
                downword.setBackgroundResource(0);
                mainImage.setVisibility(View.INVISIBLE);
                transparentImage.setVisibility(View.INVISIBLE);
                coverflow_background.setVisibility(View.INVISIBLE);
            } else if (flag.equals("helper")) {
                upword.setText("Want to help?");
                downword.setText("Work with us :)");
            } else {
                String key = item.getField("key");
                // The asset name is the md5 of the source path, key and "/0.jpg"; the asset sits
                // in a folder named by the first character of that hash.
                String imageHash = AllFunction.md5(GlobalClass.languageSourcePath() +"/"+ key + "/0.jpg");
                String upText = item.getField(GlobalClass.languageSourceCode());
                upword.setText(upText);
                int length = upText.length();
                downword.setText(item.getField(language));

                AssetManager assetManager = context.getAssets();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 decodes at half width and half height, a quarter of the
                // pixels.
                options.inSampleSize = 2;
                InputStream inputStream = null;
                // decodeStream writes the image's padding into this rect; the value is not read
                // afterwards.
                Rect rect = new Rect(-1, -1, -1, -1);
                Bitmap image = null;

                // When the source-language image cannot be opened, the same key is tried under the
                // "main" path; if that fails too, image stays null and the view shows no picture.
                try {
                    inputStream = assetManager.open(imageHash.substring(0,1) +"/"+ imageHash);
                    image = BitmapFactory.decodeStream(inputStream, rect, options);     //load regular image
                    inputStream.close();
                } catch (IOException e) {
                    // fall back to the image of the main source
                    String mainImageHash = AllFunction.md5("main/" + key + "/0.jpg");
                    try {
                        inputStream = assetManager.open(mainImageHash.substring(0,1) +"/"+ mainImageHash);
                        image = BitmapFactory.decodeStream(inputStream, rect, options);     //load regular image
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                mainImage.setImageBitmap(image);

                // Sizes scale with dp and shrink with word length; with dp 360, 11 characters or
                // fewer give 360*6/110 ≈ 19.6, 14 characters give 12*360*6/(107*15) ≈ 16.1, and 17
                // or more give 11*360*6/1785 ≈ 13.3 on several lines.
                if (length > 16) {
                    upword.setSingleLine(false);
                    upword.setTextSize(11 * dp * 6 / 1785f);
                    upword.setGravity(Gravity.CENTER);
                } else if (length > 11)
                    upword.setTextSize(12 * dp * 6f / (107 * (length + 1)));
                else upword.setTextSize(dp * 6 / 110f);
                // With dp 360 the lower word gets 360/22 ≈ 16.4, whatever its length.
                downword.setTextSize(dp / 22f);

                // "coming soon" is checked before the lock, so such a card shows full colour but
                // gets no click listener and sends no message.
                if (flag.contains("coming soon")) {
                    mainImage.setColorFilter(new ColorMatrixColorFilter(
                            new float[]{
                                    1, 0, 0, 0, 0,
                                    0, 1, 0, 0, 0,
                                    0, 0, 1, 0, 0,
                                    0, 0, 0, 1, 0}));
                    upword.setTextColor(Color.argb(255, 0, 0, 0));
                    downword.setTextColor(Color.argb(255, 0, 0, 0));
                } else {
                    // The lock result picks a grey matrix or the identity matrix and message code
                    // 2 or 1; in the grey matrix each colour channel becomes 0.33 times R+G+B, so
                    // a pixel of 90,120,150 turns into about 119 in all three channels.
                    if (PurchaseCheck.isLocked(fullVersion,ancientCustomer,modeContent,displayMode,position,flag))
                    {
                        // locked card: greyed out image and faded text
                        mainImage.setColorFilter(new ColorMatrixColorFilter(
                                new float[]{
                                        0.33f, 0.33f, 0.33f, 0, 0,
                                        0.33f, 0.33f, 0.33f, 0, 0,
                                        0.33f, 0.33f, 0.33f, 0, 0,
                                        0, 0, 0, 1, 0}));
                        // Alpha 96 of 255 leaves the text about 38% opaque.
                        upword.setTextColor(Color.argb(96, 0, 0, 0));
                        downword.setTextColor(Color.argb(96, 0, 0, 0));

                        mainImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message message = new Message();
                                message.what = 2;
                                Bundle bundle = new Bundle();
                                // v is the main image, whose description holds this card's
                                // position.
                                bundle.putInt("position", Integer.valueOf(v.getContentDescription().toString()));
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        // The identity matrix leaves the image colours unchanged.
                        mainImage.setColorFilter(new ColorMatrixColorFilter(
                                new float[]{
                                        1, 0, 0, 0, 0,
                                        0, 1, 0, 0, 0,
                                        0, 0, 1, 0, 0,
                                        0, 0, 0, 1, 0}));
                        upword.setTextColor(Color.argb(255, 0, 0, 0));
                        downword.setTextColor(Color.argb(255, 0, 0, 0));

                        mainImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", Integer.valueOf(v.getContentDescription().toString()));
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        });
                    }
                }
            }
            // The holder records the card's image and text views and is attached as the view's
            // tag.
            LanguageCardAdapter.ViewHolder viewHolder = new LanguageCardAdapter.ViewHolder();
            viewHolder.mainImage = mainImage;
            viewHolder.transparentImage = transparentImage;
            viewHolder.downWord = downword;
            viewHolder.upWord = upword;
            card_view.setTag(viewHolder);
        }
        return card_view;
    }
}
