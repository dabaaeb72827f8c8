/*
 * Feeds a ViewPager with flashcard pages built from two parallel lists, views and cards, which
 * share indices. Without looping, each page shows the card at its own position with its word,
 * translation and picture. With looping, the constructor fills a 200-row table of random card
 * indices and display types, and instantiateItem, getCardIndex and getCardType all map a page
 * position through that table modulo 200. Each page loads its picture from the app's assets under
 * an MD5-hashed name, sizes its views from cardSize and screenDensity, and on a tap sends message
 * 1 to the handler with the card index stored as the view id.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

public class CardPagerAdapter extends PagerAdapter {

    /**
     * views and cards are read by the same index, so both lists must be at least as long as the
     * largest index used.
     */
    public List<View> views;
    public List<Card> cards;
    public int cardSize;
    public int screenHeight;
    public int screenDensity;
    public Resources resources;
    /**
     * Fixed in the constructor; it decides the page count, whether cardOrder is filled, and which
     * views each page shows.
     */
    public boolean looping;
    public Handler handler;
    /**
     * Filled only when looping. Column 0 holds a card index from 1 to views.size()-1 and column 1
     * a display type from 0 to 2; when not looping every entry stays 0.
     */
    public int[][] cardOrder = new int[200][2];//position & type
    /**
     * Position of the most recent instantiateItem call, which the pager may make for a
     * neighbouring page rather than the one on screen.
     */
    public int position;
    public String languageCode;
    public String secondLanguageCode;
    public String mode;

    public CardPagerAdapter(Context context, List<View> views, List<Card> cards, boolean loop, int cardSize, int screenHeight, int screenDensity, Handler handler, String mode, String secondLanguageCode) {
        super();

        this.resources = context.getResources();
        // The card's own language comes from GlobalClass, while the second language is passed in;
        // both serve as field keys for Card.getValue.
        this.languageCode = GlobalClass.languageSourceCode();
        this.secondLanguageCode = secondLanguageCode;
        this.cards = cards;
        this.views = views;
        this.cardSize = cardSize;
        this.screenHeight = screenHeight;
        this.screenDensity = screenDensity;
        this.looping = loop;
        this.handler = handler;
        this.mode = mode;

        if (this.looping) {
            // The alphabet mode keeps the indices 36, 38, 46 and 48 out of the table on top of the
            // no-repeat rule.
            if (this.mode.equals("alphabet")) {
                for (int i = 0; i < 200; i++) {
                    // Index 0 is never drawn. views.size() must be at least 2, because with 1
                    // nextInt always returns 0 and randomNonZero never returns.
                    cardOrder[i][0] = randomNonZero(views.size());
                    if (i == 0) {
                        // The first entry only has to avoid the four excluded indices.
                        while (cardOrder[i][0] == 36 || cardOrder[i][0] == 38 || cardOrder[i][0] == 46 || cardOrder[i][0] == 48) {
                            cardOrder[i][0] = randomNonZero(views.size());
                        }
                    } else if (i == 1) {
                        while (cardOrder[i][0] == cardOrder[i - 1][0]
                                || cardOrder[i][0] == 36 || cardOrder[i][0] == 38
                                || cardOrder[i][0] == 46 || cardOrder[i][0] == 48) {
                            cardOrder[i][0] = randomNonZero(views.size());
                        }
                    } else {
                        // From the third entry on, redraw while the index equals either of the two
                        // previous entries or one of the four excluded indices. Each test starts
                        // from the index just drawn for the slot.
                        while (cardOrder[i][0] == cardOrder[i - 2][0]
                                || cardOrder[i][0] == cardOrder[i - 1][0]
                                || cardOrder[i][0] == 36 || cardOrder[i][0] == 38
                                || cardOrder[i][0] == 46 || cardOrder[i][0] == 48) {
                            cardOrder[i][0] = randomNonZero(views.size());
                        }
                    }
                    // A new Random is created for each entry; the type is 0, 1 or 2 with equal
                    // odds.
                    Random random = new Random();
                    cardOrder[i][1] = random.nextInt(3);
                }
            } else {
                // Other modes draw without excluded indices, so no card repeats within any three
                // consecutive entries. This needs at least three nonzero indices, i.e.
                // views.size() of 4 or more, or the while loops never end.
                for (int i = 0; i < 200; i++) {
                    do {
                        cardOrder[i][0] = randomNonZero(views.size());
                    } while (cardOrder[i][0] == 0);

                    if (i != 0) {
                        if (i == 1) {
                            while (cardOrder[i][0] == cardOrder[i - 1][0]) {
                                cardOrder[i][0] = randomNonZero(views.size());
                            }
                        } else {
                            while (cardOrder[i][0] == cardOrder[i - 1][0] || cardOrder[i][0] == cardOrder[i - 2][0]) {
                                cardOrder[i][0] = randomNonZero(views.size());
                            }
                        }
                    } else {
                        // The first entry is simply drawn again; with no earlier entries there is
                        // nothing to compare it against.
                        cardOrder[i][0] = randomNonZero(views.size());
                    }

                    Random random = new Random();
                    cardOrder[i][1] = random.nextInt(3);
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page key is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A looping pager has exactly 200 pages, one per cardOrder row.
        int count;

        if (looping)
            count = 200;
        else
            count = views.size();

        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.position = position;
        int index = position;
        int type = 0;

        if (looping) {
            // In looping mode the position is replaced by the table's card index; e.g. position 5
            // with cardOrder[5] = {12, 2} shows card 12 as type 2.
            index = position % 200;
            int[] temp = cardOrder[index];
            type = temp[1];
            index = temp[0];
        }

        View o = views.get(index);
        final Card card = cards.get(index);

        if (looping) {
            // The same card can appear on several pages, so its single view may still be attached
            // for an earlier page. It is detached first because addView throws for a view that
            // already has a parent.
            ViewGroup parent = (ViewGroup) o.getParent();
            if (parent != null) {
                parent.removeView(o);
            }
        }

        ImageView backPic = (ImageView) o.findViewById(R.id.background_play);
        ImageView transparent = (ImageView) o.findViewById(R.id.transparent);
        ImageView transVetical = (ImageView) o.findViewById(R.id.transparent_vertical);
        ImageView speaker = (ImageView) o.findViewById(R.id.speaker);

        String category, uid, picturePath, imagePath;
        // When present and non-empty, the ocategory and ouid fields override category and uid in
        // the picture path.
        if (card.getValue("ocategory") == null || card.getValue("ocategory").equals("")) {
            category = card.getValue("category");
        } else {
            category = card.getValue("ocategory");
        }
        String type_card = card.getValue("type");

        if (card.getValue("ouid") == null || card.getValue("ouid").equals("")) {
            uid = card.getValue("uid");
        } else {
            uid = card.getValue("ouid");
        }
        picturePath = GlobalClass.languageSourcePath() + "/" + category + "/" + uid + ".jpg";
        // Pictures are stored under the MD5 hash of their logical path, inside a folder named
        // after the hash's first character.
        imagePath = AllFunction.md5(picturePath);

        String assetFoder = imagePath.substring(0, 1);
        AssetManager assetManager = resources.getAssets();
        try {
            // If the language's hashed file is absent from its folder, the path is rebuilt from
            // the main folder without checking that file exists. If listing the folder throws,
            // imagePath stays the bare hash with no folder.
            if (!Arrays.asList(assetManager.list(assetFoder)).contains(imagePath)) {
                // if not found, switch to main folder
                picturePath = "main/" + category + "/" + uid + ".jpg";
                imagePath = AllFunction.md5(picturePath);
                imagePath = imagePath.substring(0, 1) + "/" + imagePath;
            } else {
                imagePath = assetFoder + "/" + imagePath;
            }
        } catch (IOException e) {
        }

        // read picture from the package assets
        InputStream is;
        try {
            is = assetManager.open(imagePath);
            backPic.setImageDrawable(Drawable.createFromStream(is, null));
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // set the returned view's id to its card index
        o.setId(index);
        // The picture and both overlays are squares of cardSize, and the speaker is a quarter of
        // that; e.g. 480 and 120.
        backPic.getLayoutParams().height = this.cardSize;
        backPic.getLayoutParams().width = this.cardSize;
        transparent.getLayoutParams().height = this.cardSize;
        transparent.getLayoutParams().width = this.cardSize;
        transVetical.getLayoutParams().height = this.cardSize;
        transVetical.getLayoutParams().width = this.cardSize;
        speaker.getLayoutParams().width = this.cardSize / 4;
        speaker.getLayoutParams().height = this.cardSize / 4;

        // Font scale in integer arithmetic. For example, cardSize 480 and screenDensity 800 give
        // 96, so alphabet main text is 96*3/7 = 41 and sub text 96/6 = 16. screenDensity must
        // not be 0.
        int cardSizeScaler = (this.cardSize * 160) / this.screenDensity;

        TextView mainText = (TextView) o.findViewById(R.id.word);
        TextView mainText2 = (TextView) o.findViewById(R.id.word2);
        TextView subText = (TextView) o.findViewById(R.id.example);
        TextView subText2 = (TextView) o.findViewById(R.id.example2);
        TextView roText = (TextView) o.findViewById(R.id.pronoun);

        // Alphabet cards show the letter in both main texts and field "2" as sub text (joined with
        // field "3" for zh-TW and zh-CN), with field "1" in roText.
        if (type_card.equals("alphabet")) {
            mainText.setText(card.getValue(languageCode));
            mainText.setTextSize((cardSizeScaler * 3) / 7);
            mainText2.setText(card.getValue(languageCode));
            mainText2.setTextSize((cardSizeScaler * 3) / 7);
            if(languageCode.equals("zh-TW") || languageCode.equals("zh-CN")){
                subText.setText(card.getValue(languageCode + "2") + " / " + card.getValue(languageCode + "3"));
                subText2.setText(card.getValue(languageCode + "2") + " / " + card.getValue(languageCode + "3"));
            }else {
                subText.setText(card.getValue(languageCode + "2"));
                subText2.setText(card.getValue(languageCode + "2"));
            }

            subText.setTextSize(cardSizeScaler / 6);
            subText2.setTextSize(cardSizeScaler / 6);
            roText.setText(card.getValue(languageCode + "1"));
            roText.setTextSize((cardSizeScaler * 3) / 10);
        } else if (type_card.equals("vocabulary") || type_card.equals("title")) {
            // set sizes
            if (languageCode.equals("zh-HK") || languageCode.equals("zh-CN") || languageCode.equals("zh-TW") || languageCode.equals("ja") || languageCode.equals("ko")) {
                mainText.setTextSize((cardSizeScaler * 95) / 400);
                mainText2.setTextSize((cardSizeScaler * 95) / 400);
            } else {
                mainText.setTextSize(cardSizeScaler / 6);
                mainText2.setTextSize(cardSizeScaler / 6);
            }
            mainText.setText(card.getValue(languageCode));
            mainText2.setText(card.getValue(languageCode));
            // subText and subText2 both show the second language, but only subText2's size follows
            // that language's script.
            subText.setText(card.getValue(secondLanguageCode));
            subText.setTextSize(cardSizeScaler / 10);
            subText2.setText(card.getValue(secondLanguageCode));
            if (secondLanguageCode.equals("zh-HK") || secondLanguageCode.equals("zh-CN") || secondLanguageCode.equals("zh-TW") || secondLanguageCode.equals("ja") || secondLanguageCode.equals("ko")) {
                subText2.setTextSize((cardSizeScaler * 95) / 400);
            } else {
                subText2.setTextSize(cardSizeScaler / 6);
            }

            // For zh-TW and ja, roText shows "2 / 1" when both fields are non-empty, "2" alone
            // when field "1" is empty, and "1" alone when field "2" is empty. These fields must
            // not be null, since equals is called on them.
            if (languageCode.equals("zh-TW") || languageCode.equals("ja")) {
                if(card.getValue(languageCode + "2").equals("")){
                    roText.setText(card.getValue(languageCode + "1"));
                }else {
                    if(!card.getValue(languageCode + "1").equals("")){
                        roText.setText(card.getValue(languageCode + "2") + " / " + card.getValue(languageCode + "1"));
                    } else{
                        roText.setText(card.getValue(languageCode + "2"));
                    }
                }
            } else {
                roText.setText(card.getValue(languageCode + "1"));
            }
            roText.setTextSize(cardSizeScaler / 10);
        } else if (type_card.equals("sentence") || type_card.equals("question")) {
            mainText.setText(card.getValue(languageCode));
            mainText.setTextSize(cardSizeScaler / 8);
            mainText2.setText(card.getValue(languageCode));
            mainText2.setTextSize(cardSizeScaler / 8);
            subText.setText(card.getValue(secondLanguageCode));
            subText.setTextSize(cardSizeScaler / 12);
            subText2.setText(card.getValue(secondLanguageCode));
            subText2.setTextSize(cardSizeScaler / 8);
            // Same reading rule as for vocabulary cards above.
            if (languageCode.equals("zh-TW") || languageCode.equals("ja")) {
                if(card.getValue(languageCode + "2").equals("")){
                    roText.setText(card.getValue(languageCode + "1"));
                }else {
                    if(!card.getValue(languageCode + "1").equals("")){
                        roText.setText(card.getValue(languageCode + "2") + " / " + card.getValue(languageCode + "1"));
                    } else{
                        roText.setText(card.getValue(languageCode + "2"));
                    }
                }
            } else {
                roText.setText(card.getValue(languageCode + "1"));
            }
            roText.setTextSize(cardSizeScaler / 13);
        }

        // Browse mode shows the word, translation, picture and overlays, and hides mainText2,
        // roText and the speaker.
        if (!looping) {
            mainText.setVisibility(View.VISIBLE);
            mainText2.setVisibility(View.INVISIBLE);
            subText.setVisibility(View.VISIBLE);
            roText.setVisibility(View.INVISIBLE);
            backPic.setVisibility(View.VISIBLE);
            transparent.setVisibility(View.VISIBLE);
            transVetical.setVisibility(View.VISIBLE);
            speaker.setVisibility(View.INVISIBLE);
            // The tap listener is set unless the language is ja and the card has no English text.
            // Each non-looping view belongs to a single index, so such a view stays without a
            // listener.
            if (!languageCode.equals("ja") || !card.getValue("en").equals("")) {
                o.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", v.getId());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                });
            }
        } else {
            // Type 0 shows only the speaker, type 1 only mainText2, and type 2 the picture,
            // overlays and subText. Only type 0 sets the content description to "true".
            switch (type) {
                case 0:
                    mainText.setVisibility(View.INVISIBLE);
                    mainText2.setVisibility(View.INVISIBLE);
                    subText.setVisibility(View.INVISIBLE);
                    roText.setVisibility(View.INVISIBLE);
                    backPic.setVisibility(View.INVISIBLE);
                    transparent.setVisibility(View.INVISIBLE);
                    transVetical.setVisibility(View.INVISIBLE);
                    speaker.setVisibility(View.VISIBLE);
                    o.setContentDescription("true");
                    break;
                case 1:
                    mainText.setVisibility(View.INVISIBLE);
                    mainText2.setVisibility(View.VISIBLE);
                    subText.setVisibility(View.INVISIBLE);
                    roText.setVisibility(View.INVISIBLE);
                    backPic.setVisibility(View.INVISIBLE);
                    transparent.setVisibility(View.INVISIBLE);
                    transVetical.setVisibility(View.INVISIBLE);
                    speaker.setVisibility(View.INVISIBLE);
                    o.setContentDescription("false");
                    break;
                case 2:
                    mainText.setVisibility(View.INVISIBLE);
                    mainText2.setVisibility(View.INVISIBLE);
                    subText.setVisibility(View.VISIBLE);
                    roText.setVisibility(View.INVISIBLE);
                    backPic.setVisibility(View.VISIBLE);
                    transparent.setVisibility(View.VISIBLE);
                    transVetical.setVisibility(View.VISIBLE);
                    speaker.setVisibility(View.INVISIBLE);
                    o.setContentDescription("false");
                    break;
            }
            // Looping pages always get the listener. The message's position is the card index read
            // from getId, not the pager position.
            o.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", v.getId());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }
        // Inserted as the container's first child; the same view object is returned as the page
        // key.
        container.addView(views.get(index), 0);
        return views.get(index);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Maps a pager position to its card index through cardOrder, wrapping every 200. It returns 0
     * when not looping, because the table is unfilled, and index must not be negative.
     */
    public int getCardIndex(int index) {
        int i = index % 200;
        return cardOrder[i][0];
    }

    /**
     * Same wrapping as getCardIndex, returning the display type 0, 1 or 2.
     */
    public int getCardType(int index) {
        int i = index % 200;
        return cardOrder[i][1];
    }

    /**
     * Draws from 0 to size-1 and retries on 0, so the result is uniform over 1 to size-1. size
     * must be at least 2: nextInt throws for 0 or less, and 1 loops forever.
     */
    public final int randomNonZero(int size) {
        Random rn = new Random();
        int curr;
        do {
            curr = rn.nextInt(size);
        } while (curr == 0);
        return curr;
    }
}
