/*
 * Binds a sectioned RecyclerView of cards. Cards of type "title" and all other cards are counted
 * separately and shown in title, word or sentence holders made through the three create hooks it
 * overrides. Each bind derives an asset image path from an md5 of the card's folder and uid,
 * checks the purchase unlock for that position, styles the text by content type, and puts click
 * and long-click listeners on the row and both text views. configure must run before holders are
 * created or bound, because both read contentType and the handler. A click on a locked card cycles
 * its main text through its text, logographic and pronunciation forms; every click posts what 1
 * and every long click posts what 3, each with the position under "Index".
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.LingoCards.SpecialViews.SquareImageView;
import kuma.lingocards.spanishmexican.R;

public class WordListAdapter extends SectionedAdapter {

    public Context context;
    public Handler clickHandler;
    /**
     * cellSize, spanCount and unlocked are only passed together with the position to
     * PurchaseCheck.isUnlocked.
     */
    public int cellSize;
    /**
     * Base for every text size in a bind; for example, a width of 240 gives title text of 20 (240
     * / 12) when the text is longer than 2 characters.
     */
    public int width;
    public int spanCount;
    public boolean unlocked;
    /**
     * "alphabet" selects the alphabet layout and styling. Any other value gets the vocabulary
     * layout, but only "vocabulary" sets text in word holders.
     */
    public String contentType;
    /**
     * Captured once in configure, while onBindViewHolder and the click listener read
     * GlobalClass.languageSourceCode() afresh.
     */
    public String languageCode;
    public String subtitleKey;
    public BitmapLoader imageLoader;
    /**
     * Placeholder shown whenever the loader does not return a bitmap right away.
     */
    public Bitmap emptyPhoto;

    public WordListAdapter(Context context, List<Card> list) {
        super(context, list);
        this.context = context;

        // titleCount and itemCount are base-class fields; their sum is getItemCount(), so it
        // reflects the list as it was at construction.
        int count = list.size();
        for (int i = 0; i < count; i++) {
            Card card = list.get(i);
            // Only type "title" counts as a title; every other type counts as an item.
            if (card.getValue("type").equals("title")) {
                titleCount++;
            } else {
                itemCount++;
            }
        }

        cursor = 0;

        // Load Empty Picture
        emptyPhoto = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.empty_photo);
        imageLoader = new BitmapLoader(context);
    }

    public void configure(int width, int cellSize, int spanCount,
            boolean unlocked, String contentType, String subtitleKey,
            Handler handler) {
        this.cellSize = cellSize;
        this.width = width;
        this.spanCount = spanCount;
        this.unlocked = unlocked;
        this.contentType = contentType;
        this.subtitleKey = subtitleKey;
        // Language code for vocabularyStyle, fixed until configure is called again.
        this.languageCode = GlobalClass.languageSourceCode();
        this.clickHandler = handler;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Card card = items.get(position);
        String value;

        String text = card.getValue(GlobalClass.languageSourceCode());
        int length = text.length();
        // Non-empty ocategory and ouid take priority; when a value is null or empty, the card's
        // category or uid is used instead.
        String languageFolder = card.getValue("ocategory");
        String picDir = card.getValue("ouid");

        if (null == languageFolder || languageFolder.equals("")) {
            languageFolder = card.getValue("category");
        }

        if (null == picDir || picDir.equals("")) {
            picDir = card.getValue("uid");
        }

        // The hash is looked up in the asset folder named after its first character, so a hash
        // starting "a" is searched for under "a". If it is not listed there, the name is rebuilt
        // from "main/..." in that hash's own first-character folder, without checking that it
        // exists. If listing throws, the bare hash is used with no folder.
        String pictureName = AllFunction.md5(GlobalClass.languageSourcePath() + "/"
                + languageFolder + "/" + picDir + ".jpg");
        String sub = pictureName.substring(0, 1);
        try {
            List<String> fileNames = Arrays.asList(context.getAssets().list(
                    sub));
            if (fileNames.contains(pictureName)) {
                pictureName = sub + "/" + pictureName;
            } else {
                pictureName = AllFunction.md5("main/" + languageFolder + "/"
                        + picDir + ".jpg");
                pictureName = pictureName.substring(0, 1) + "/" + pictureName;
            }
        } catch (IOException e) {
            // do nothing
        }

        // Computed once per bind and kept final, so the click listener and image loader see the
        // same lock state.
        final boolean unlocked_ = PurchaseCheck.isUnlocked(unlocked, spanCount,
                cellSize, position);

        if (holder instanceof TitleHolder) {
            // Title holder
            TitleHolder titleHolder = (TitleHolder) holder;

            titleHolder.wordView.setText(text);
            // Integer division: a width of 360 gives 30 for text longer than 2 characters, or 36
            // otherwise.
            titleHolder.wordView.setTextSize(length > 2 ? width / 12
                    : width / 10);

            value = card.getValue(subtitleKey);

            titleHolder.subtitleView.setText(value);
            titleHolder.subtitleView.setTextSize(width / 14);

            titleHolder.backgroundImage.setAspectRatio(0.23);
            titleHolder.gradientImage.setAspectRatio(0.23);
        } else if (holder instanceof WordHolder) {
            // The logographic form, under the source code plus "1", goes into the styled subtitle,
            // while the main view shows the plain text at the styled size.
            if (contentType.equals("alphabet")) {
                String logographic = card.getValue(GlobalClass.languageSourceCode() + "1");
                TextSpec spec = TextStyles.alphabetStyle(logographic, text,
                        width);

                WordHolder wordHolder = (WordHolder) holder;
                wordHolder.subtitleView.setText(spec.getText());
                wordHolder.backgroundImage.setAspectRatio(1.6);
                wordHolder.gradientImage.setAspectRatio(1.6);

                wordHolder.wordView.setText(text);
                wordHolder.wordView.setTextSize(spec.getSize());

                wordHolder.subtitleView.setTextSize(width / 15);
            } else if (contentType.equals("vocabulary")) {

                value = card.getValue(subtitleKey);

                WordHolder wordHolder = (WordHolder) holder;
                // A trailing space is appended to the vocabulary subtitle. The main word shows the
                // styled text from vocabularyStyle instead of the raw text.
                wordHolder.subtitleView.setText(value + " ");
                wordHolder.backgroundImage.setAspectRatio(1.0);
                wordHolder.gradientImage.setAspectRatio(1.0);

                TextSpec spec = TextStyles.vocabularyStyle(languageCode, text,
                        width);

                wordHolder.wordView.setText(spec.getText());
                wordHolder.wordView.setTextSize(spec.getSize());

                wordHolder.subtitleView.setTextSize(width / 20);
            }
        } else if (holder instanceof SentenceHolder) {
            // Sentence holder
            SentenceHolder sentenceHolder = (SentenceHolder) holder;

            sentenceHolder.wordView.setText(text);
            sentenceHolder.wordView.setTextSize(width / 12);

            value = card.getValue(subtitleKey);

            sentenceHolder.subtitleView.setText(value);
            // For example, a width of 310 gives a subtitle size of 20.
            sentenceHolder.subtitleView.setTextSize(width * 2 / 31);

            sentenceHolder.backgroundImage.setAspectRatio(0.23);
            sentenceHolder.gradientImage.setAspectRatio(0.23);
        }

        View view = null;
        View wordView = null;
        View subView = null;

        // The same three views are picked once more so that listeners are attached even to a word
        // holder whose content type set no text.
        if (holder instanceof TitleHolder) {
            view = ((TitleHolder) holder).layout;
            wordView = ((TitleHolder) holder).wordView;
            subView = ((TitleHolder) holder).subtitleView;
        } else if (holder instanceof WordHolder) {
            view = ((WordHolder) holder).layout;
            wordView = ((WordHolder) holder).wordView;
            subView = ((WordHolder) holder).subtitleView;
        } else if (holder instanceof SentenceHolder) {
            view = ((SentenceHolder) holder).layout;
            wordView = ((SentenceHolder) holder).wordView;
            subView = ((SentenceHolder) holder).subtitleView;
        }

        // Only locked cards change text on click. The card's values are read again at click time,
        // under the current source language code, keyed with "1" and "2" for the logographic and
        // pronounced forms.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!unlocked_) {
                    String text = card.getValue(GlobalClass.languageSourceCode());
                    String logographic = card
                            .getValue(GlobalClass.languageSourceCode() + "1");
                    String pronounce = card
                            .getValue(GlobalClass.languageSourceCode() + "2");
                    if (holder instanceof TitleHolder) {
                        String currentText;
                        currentText = ((TitleHolder) holder).wordView.getText()
                                .toString();
                        ((TitleHolder) holder).wordView
                                .setText(resolveLanguageLabel(currentText,
                                        text, logographic, pronounce));
                    } else if (holder instanceof WordHolder) {
                        if (contentType.equals("vocabulary")) {
                            String currentWord;
                            currentWord = ((WordHolder) holder).wordView
                                    .getText().toString();

                            // Vocabulary words are compared after TextStyles.normalize is applied
                            // to all three forms. Alphabet word holders are never changed by a
                            // click.
                            text = TextStyles.normalize(text);
                            logographic = TextStyles.normalize(logographic);
                            pronounce = TextStyles.normalize(pronounce);

                            String resolved = resolveLanguageLabel(currentWord,
                                    text, logographic, pronounce);
                            ((WordHolder) holder).wordView.setText(resolved);
                        }
                    } else if (holder instanceof SentenceHolder) {
                        String currentText;
                        currentText = ((SentenceHolder) holder).wordView
                                .getText().toString();
                        ((SentenceHolder) holder).wordView
                                .setText(resolveLanguageLabel(currentText,
                                        text, logographic, pronounce));
                    }
                }
                // Sent for every click, locked or not, after any text change.
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("Index", position);
                msg.setData(bundle);
                clickHandler.sendMessage(msg);
            }
        };

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Message msg = new Message();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putInt("Index", position);
                msg.setData(bundle);
                clickHandler.sendMessage(msg);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };

        // The row and both text views share the listeners, so a tap anywhere on the item gives the
        // same message.
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);

        wordView.setOnClickListener(clickListener);
        wordView.setOnLongClickListener(longClickListener);
        subView.setOnClickListener(clickListener);
        subView.setOnLongClickListener(longClickListener);

        // A bitmap returned right away is shown below. Otherwise onBitmapReady sets it later on
        // the same holder's background image.
        Bitmap bmp = imageLoader.loadBitmap(context, pictureName, unlocked_,
                0xC8, 0xC8, new BitmapLoader.BitmapCallback() {
                    // Use to get the loaded Bitmap from BitmapLoader
                    @Override
                    public void onBitmapReady(Bitmap bitmap, String tag) {
                        ImageView imageView = null;
                        if (holder instanceof TitleHolder) {
                            imageView = ((TitleHolder) holder).backgroundImage;
                        } else if (holder instanceof WordHolder) {
                            imageView = ((WordHolder) holder).backgroundImage;
                        } else if (holder instanceof SentenceHolder) {
                            imageView = ((SentenceHolder) holder).backgroundImage;
                        }

                        // A null bitmap from the callback leaves the placeholder in place.
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }, new BitmapLoader.LoadToken() {
                });

        // A null result shows emptyPhoto, so a reused holder does not keep the previous card's
        // image.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).backgroundImage.setImageBitmap(bmp == null ? emptyPhoto
                    : bmp);
        } else if (holder instanceof WordHolder) {
            ((WordHolder) holder).backgroundImage.setImageBitmap(bmp == null ? emptyPhoto
                    : bmp);
        } else if (holder instanceof SentenceHolder) {
            ((SentenceHolder) holder).backgroundImage.setImageBitmap(bmp == null ? emptyPhoto
                    : bmp);
        }
    }

    @Override
    public int getItemCount() {
        return titleCount + itemCount;
    }

    /**
     * Caches the views of an alphabet or vocabulary item; only this holder also looks up a
     * horizontal scroll view.
     */
    public static class WordHolder extends RecyclerView.ViewHolder {
        public TextView wordView;
        public TextView subtitleView;
        public HorizontalScrollView scrollView;
        public SquareImageView backgroundImage;
        public SquareImageView gradientImage;
        public ViewGroup layout;

        public WordHolder(View view) {
            super(view);
            wordView = (TextView) view.findViewById(R.id.word);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            backgroundImage = (SquareImageView) view
                    .findViewById(R.id.background);
            gradientImage = (SquareImageView) view.findViewById(R.id.gradient);
            layout = (ViewGroup) view.findViewById(R.id.layout);
            scrollView = (HorizontalScrollView) view
                    .findViewById(R.id.titleScroll);
        }

    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView wordView;
        public TextView subtitleView;
        public SquareImageView backgroundImage;
        public SquareImageView gradientImage;
        public ViewGroup layout;

        public TitleHolder(View view) {
            super(view);
            wordView = (TextView) view.findViewById(R.id.word);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            backgroundImage = (SquareImageView) view
                    .findViewById(R.id.background);
            gradientImage = (SquareImageView) view.findViewById(R.id.gradient);
            layout = (ViewGroup) view.findViewById(R.id.layout);
        }

    }

    public static class SentenceHolder extends RecyclerView.ViewHolder {
        public TextView wordView;
        public TextView subtitleView;
        public SquareImageView backgroundImage;
        public SquareImageView gradientImage;
        public ViewGroup layout;

        public SentenceHolder(View view) {
            super(view);
            wordView = (TextView) view.findViewById(R.id.word);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            backgroundImage = (SquareImageView) view
                    .findViewById(R.id.background);
            gradientImage = (SquareImageView) view.findViewById(R.id.gradient);
            layout = (ViewGroup) view.findViewById(R.id.layout);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleHolder(ViewGroup parent) {
        // Inflating with the parent but without attaching gives correct layout params and leaves
        // attaching to RecyclerView.
        return new WordListAdapter.TitleHolder(inflater.inflate(
                R.layout.item_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateWordHolder(ViewGroup parent) {
        // Reads contentType, so configure must already have run.
        if (contentType.equals("alphabet")) {
            return new WordHolder(inflater.inflate(R.layout.item_alphabet,
                    parent, false));
        } else
            return new WordHolder(inflater.inflate(R.layout.item_vocabulary,
                    parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateSentenceHolder(ViewGroup parent) {
        return new WordListAdapter.SentenceHolder(inflater.inflate(
                R.layout.item_sentence, parent, false));
    }

    /**
     * Returns the next form in the cycle text → logographic → pronunciation → text, and skips an
     * empty form by returning text. For example, with text "hola", logographic "X" and
     * pronunciation "P", the shown value goes "hola" → "X" → "P" → "hola". Any shown value that
     * matches none of the forms goes back to text.
     */
    public String resolveLanguageLabel(String currentWord, String text,
            String logographic, String pronounce) {
        String resolved;

        if (currentWord.equals(text)) {
            resolved = logographic.equals("") ? text : logographic;
        } else if (currentWord.equals(logographic)) {
            resolved = pronounce.equals("") ? text : pronounce;
        } else
            resolved = text;

        return resolved;
    }

}
