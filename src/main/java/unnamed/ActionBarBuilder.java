/*
 * Builds the custom bar shown inside an activity's Toolbar. inflateBar picks a layout by an
 * integer type, derives a bar height from the theme's action bar size and saves it to preferences.
 * The two constructors then look up that layout's buttons, progress bar and text, size the icons
 * through AllFunction.setParams, and add the inflated view to the toolbar. The first constructor
 * handles types 1 to 3 on the toolbar with id R.id.toolbar and shows score progress and level
 * text. The second takes the toolbar id and handles the bottom menus (default), the record bar (6)
 * and the mode bar (7); screens then use the public view fields, several of which are aliases for
 * one view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

/**
 * A view field stays null when the branch for the chosen type does not look it up, so callers
 * should only use the fields set for the type they built.
 */
public class ActionBarBuilder {

    /**
     * Name of the private preferences file that inflateBar writes the bar height into, under the
     * key "height".
     */
    public static String scorePrefsName = "Score";

    /**
     * Set by inflateBar; the shop click listener reads this field rather than the constructor
     * argument.
     */
    public Activity activity;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public GlobalClass globals;
    /**
     * Starts as a plain View and is replaced by the inflated layout for types 1 to 7; every
     * findViewById call runs on it, not on the activity.
     */
    public View barView;
    /**
     * Pixel height computed in inflateBar, used both as the icon size passed to setParams and as
     * the toolbar height.
     */
    public int barHeight;
    public TextView infoText;
    public ImageView leftFirstButton, leftSecondButton;
    public ImageView rightFirstButton, rightSecondButton;
    public ImageView basicButton;
    public ImageView magicButton;

    /**
     * Found in the type 7 layout, or a detached view for type 6; shown or hidden opposite
     * magicButton to reflect the lock state.
     */
    public ImageView lockCloseButton;

    // Names the screens use for the views above, set per type where those views are found.
    public TextView levelText;
    public ImageView homeButton, mediaButton, playButton, playAllButton, lockButton, unlockButton;
    public ImageView backButton, actionButton, sentenceButton, feedbackButton;

    public ActionBarBuilder(final Activity activity, int type, GlobalClass globals) {
        this.globals = globals;
        // This must run first, because it sets activity, toolbar, barView and barHeight, which
        // every later step reads.
        inflateBar(activity, R.id.toolbar, type);

        // progress
        this.progressBar = (ProgressBar) barView.findViewById(R.id.progressbar);
        // Starts from ScoreTracker's current progress; the maximum is set just after, and refresh
        // can reset it later.
        this.progressBar.setProgress(ScoreTracker.getProgress());
        updateProgressMax();
        setupProgressBar();

        // level
        this.infoText = (TextView) barView.findViewById(R.id.level);
        // The level string comes from globals, and the same view is reachable as levelText for
        // type 2.
        this.infoText.setText(this.globals.levelBuild());
        this.infoText.setTextColor(Color.DKGRAY);
        // Text size is barHeight*80/screenDensity; for example a 96 px bar at density 480 gives
        // 96*480/(480*6) = 16.
        float textSize = (barHeight * 480) / (this.globals.screenDensity * 6);
        this.infoText.setTextSize(textSize);

        // menu
        switch (type) {
            case 1:
                // get views
                rightFirstButton = (ImageView) barView.findViewById(R.id.right_first_menu);
                rightSecondButton = (ImageView) barView.findViewById(R.id.right_second_menu);

                // set params
                AllFunction.setParams(activity, rightSecondButton, R.drawable.icon_star, barHeight);
                break;

            case 2:
                // get views
                rightFirstButton = (ImageView) barView.findViewById(R.id.right_first_menu);
                rightSecondButton = (ImageView) barView.findViewById(R.id.right_second_menu);

                // set invisible
                rightFirstButton.setVisibility(View.INVISIBLE);
                // Aliases: the language screen uses levelText, homeButton and mediaButton, which
                // refer to the same views as infoText, leftFirstButton and rightSecondButton.
                levelText = infoText;
                homeButton = (ImageView) barView.findViewById(R.id.left_first_menu);
                mediaButton = rightSecondButton;

                // set params
                AllFunction.setParams(activity, rightSecondButton, R.drawable.icon_star, barHeight);
                break;

            case 3:
                // get views
                rightSecondButton = (ImageView) barView.findViewById(R.id.right_second_play);
                backButton = (ImageView) barView.findViewById(R.id.left_first_menu);
                actionButton = rightSecondButton;

                // set params
                AllFunction.setParams(activity, rightSecondButton, R.drawable.icon_star, barHeight);
                break;
            default:
                break;
        }

        // get views
        leftFirstButton = (ImageView) barView.findViewById(R.id.left_first_menu);
        leftSecondButton = (ImageView) barView.findViewById(R.id.left_second_menu);
        // set params
        if (GlobalClass.multipleOrNot()) {
            leftSecondButton.setVisibility(View.INVISIBLE);
        }else{
            leftSecondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!globals.getModeLock()){
                        globals.dialogShop(ActionBarBuilder.this.activity);
                    }
                }
            });
        }

        // add bar
        toolbar.addView(barView);
        toolbar.getLayoutParams().height = barHeight;
        toolbar.setMinimumHeight(barHeight);
    }

    /**
     * id names the Toolbar that hosts the bar. The default branch comes first in the source, but
     * Java still matches 6 and 7 to their own cases, so default covers 4, 5 and every other type.
     */
    public ActionBarBuilder(Activity activity, int type, GlobalClass globals, int id) {
        this.globals = globals;
        inflateBar(activity, id, type);
        switch (type) {
            default:
                // get views
                leftFirstButton = (ImageView) barView.findViewById(R.id.game_option);
                // Type 4 skips the alphabet option, so leftSecondButton stays null and receives no
                // params.
                if (type != 4) {
                    leftSecondButton = (ImageView) barView.findViewById(R.id.alphabet_option);
                }
                basicButton = (ImageView) barView.findViewById(R.id.basic_option);
                rightSecondButton = (ImageView) barView.findViewById(R.id.travel_option);
                rightFirstButton = (ImageView) barView.findViewById(R.id.website_option);
                magicButton = (ImageView) barView.findViewById(R.id.magicbox_option);
                // set params
                AllFunction.setParams(activity, leftFirstButton, R.drawable.menu_game, barHeight);
                if (type != 4) {
                    AllFunction.setParams(activity, leftSecondButton, R.drawable.menu_abc, barHeight);
                }
                AllFunction.setParams(activity, basicButton, R.drawable.menu_basic2, barHeight);
                AllFunction.setParams(activity, rightSecondButton, R.drawable.menu_travel, barHeight);
                AllFunction.setParams(activity, rightFirstButton, R.drawable.menu_website, barHeight);
                AllFunction.setParams(activity, magicButton, R.drawable.menu_secretbox, barHeight);

                // add bar
                toolbar.addView(barView);
                toolbar.getLayoutParams().height = barHeight;
                toolbar.setMinimumHeight(barHeight);
                break;

            case 6:
                // get views
                rightFirstButton = (ImageView) barView.findViewById(R.id.right_first_menu);
                rightSecondButton = (ImageView) barView.findViewById(R.id.right_second_menu);
                leftFirstButton = (ImageView) barView.findViewById(R.id.left_first_menu);
                leftSecondButton = (ImageView) barView.findViewById(R.id.left_second_menu);
                // hold to record, play back, send the report, feedback
                playButton = leftFirstButton;
                actionButton = leftSecondButton;
                backButton = rightFirstButton;
                feedbackButton = rightSecondButton;
                // The player's play-all and lock mode show and hide these on any bar; the record
                // bar has none, so they are views outside it.
                sentenceButton = new ImageView(activity);
                magicButton = new ImageView(activity);
                lockCloseButton = new ImageView(activity);

                // progress
                this.progressBar = (ProgressBar) barView.findViewById(R.id.progressbar);
                // The record bar starts at 0 and never takes a maximum from ScoreTracker, so the
                // progress bar keeps whatever maximum its layout gives it.
                this.progressBar.setProgress(0);
                setupProgressBar();

                // Here infoText is the time label, starting at 00:00 and sized with the same
                // formula as the level text.
                this.infoText = (TextView) barView.findViewById(R.id.time);
                this.infoText.setText("00:00");
                this.infoText.setTextColor(Color.DKGRAY);
                float textSize = (barHeight * 480) / (this.globals.screenDensity * 6);
                this.infoText.setTextSize(textSize);

                // add bar
                toolbar.addView(barView);
                toolbar.getLayoutParams().height = barHeight;
                toolbar.setMinimumHeight(barHeight);
                break;

            case 7:
                // get views
                leftFirstButton = (ImageView) barView.findViewById(R.id.mode_collection);
                basicButton = (ImageView) barView.findViewById(R.id.mode_card);
                rightSecondButton = (ImageView) barView.findViewById(R.id.mode_shuffle);
                rightFirstButton = (ImageView) barView.findViewById(R.id.mode_autoplay);
                magicButton = (ImageView) barView.findViewById(R.id.mode_lock_open);
                lockCloseButton = (ImageView) barView.findViewById(R.id.mode_lock_close);
                // word list: home, card (basicButton), shuffle, play all, lock, unlock;
                // player: back, sentence, word (actionButton), play all
                homeButton = backButton = leftFirstButton;
                sentenceButton = basicButton;
                mediaButton = actionButton = rightSecondButton;
                playButton = playAllButton = rightFirstButton;
                lockButton = lockCloseButton;
                unlockButton = magicButton;
                // set params
                AllFunction.setParams(activity, leftFirstButton, R.drawable.mode_collection, barHeight);
                AllFunction.setParams(activity, basicButton, R.drawable.mode_card, barHeight);
                AllFunction.setParams(activity, rightSecondButton, R.drawable.mode_shuffle, barHeight);
                AllFunction.setParams(activity, rightFirstButton, R.drawable.mode_autoplay, barHeight);
                AllFunction.setParams(activity, magicButton, R.drawable.mode_lockclose, barHeight);
                AllFunction.setParams(activity, lockCloseButton, R.drawable.mode_lockopen, barHeight);

                // show the lock state
                if (globals.getModeLock()) {
                    magicButton.setVisibility(View.VISIBLE);
                    lockCloseButton.setVisibility(View.INVISIBLE);
                    // add bar
                    toolbar.addView(barView);
                    toolbar.getLayoutParams().height = barHeight;
                    toolbar.setMinimumHeight(barHeight);
                } else {
                    magicButton.setVisibility(View.INVISIBLE);
                    lockCloseButton.setVisibility(View.VISIBLE);
                    // add bar
                    toolbar.addView(barView);
                    toolbar.getLayoutParams().height = barHeight;
                    toolbar.setMinimumHeight(barHeight);
                }
                break;
        }
    }

    /**
     * Sets activity, toolbar, barView and barHeight and clears the toolbar title; both
     * constructors depend on all four before touching any view.
     */
    public void inflateBar(final Activity activity, int id, int type) {
        this.activity = activity;
        toolbar = (Toolbar) this.activity.findViewById(id);
        toolbar.setTitle("");
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A type outside 1 to 7 keeps this empty View, on which later findViewById lookups find
        // nothing.
        barView = new View(this.activity);
        switch (type) {
            case 1:
                //main menu
                barView = inflater.inflate(R.layout.action_bar_main, null);
                break;
            case 2:
                //language menu
                barView = inflater.inflate(R.layout.action_bar_language, null);
                break;
            case 3:
                barView = inflater.inflate(R.layout.action_bar_play, null);
                break;
            case 4:
                barView = inflater.inflate(R.layout.action_bar_main_bottom_5, null);
                break;
            case 5:
                barView = inflater.inflate(R.layout.action_bar_main_bottom_6, null);
                break;
            case 6:
                barView = inflater.inflate(R.layout.action_bar_record, null);
                break;
            case 7:
                barView = inflater.inflate(R.layout.action_bar_main_bottom_function, null);
                break;
            default:
                break;
        }
        // Calculate ActionBar height
        TypedArray styledAttributes = this.activity.getBaseContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}
        );
        // The theme's actionBarSize in pixels, or 0 if the theme lacks it, scaled by 255/400 in
        // integer math; for example 168 px gives 168*255/400 = 107.
        barHeight = (int) styledAttributes.getDimension(0, 0);
        barHeight = barHeight * 255 / 400;
        styledAttributes.recycle();

        // A zero height is not saved, so the stored value keeps the last nonzero height; commit
        // writes synchronously on the calling thread.
        if (barHeight != 0) {
            // store the bar height in preferences
            SharedPreferences scorePrefs = this.activity.getSharedPreferences(scorePrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = scorePrefs.edit();
            editor.putInt("height", barHeight);
            editor.commit();
        }
    }

    /**
     * Reads ScoreTracker's current maximum on each call, so call it after the score data changes;
     * refresh does only this.
     */
    public void updateProgressMax() {
        this.progressBar.setMax(ScoreTracker.getProgressMax());
    }

    public void refresh() {
        updateProgressMax();
    }

    /*
    * decide width for progress bar
    * set color for progress bar
     */
    public void setupProgressBar() {

        // setMetrics must run first so that screenWidth is current; the bar then gets two fifths
        // of it, e.g. 1080 px gives 432.
        this.globals.setMetrics(activity);
        progressBar.getLayoutParams().width = globals.screenWidth * 2 / 5;
        // Only the indeterminate drawable is tinted, by multiplying its colors with red; the
        // determinate progress drawable keeps its own color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
    }
}
