/*
 * Shows three full-screen tutorial images in a swipeable ViewPager, in the order tutorial2,
 * tutorial, tutorial1. Tapping any image or pressing back closes the screen.
 */
package kuma.LingoCards;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import kuma.LingoCards.Global.AllFunction;
import kuma.lingocards.spanishmexican.R;

import unnamed.TutorialPagerAdapter;

public class TutorialActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Sticky immersive mode keeps both system bars hidden while the user swipes between pages.
        getWindow().getDecorView().setSystemUiVisibility(AllFunction.IMMERSIVE_FLAGS);

        ViewPager viewPager = (ViewPager)findViewById(R.id.tutorial_viewpager);
        TutorialPagerAdapter pagerAdapter;

        LayoutInflater inflater = LayoutInflater.from(this);
        View view;

        ArrayList<View> viewList = new ArrayList<View>();

        final int[] tutorialPic = new int[] {R.drawable.tutorial2, R.drawable.tutorial, R.drawable.tutorial1};
        ImageView imageView;

        // The count 3 must match the length of tutorialPic.
        for (int i=0;i<3;i++) {
            view = inflater.inflate(R.layout.tutorial_view, null);
            imageView = (ImageView) view.findViewById(R.id.tutorial_image);
            imageView.setImageResource(tutorialPic[i]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            viewList.add(view); // 添加view对象
        }
        pagerAdapter = new TutorialPagerAdapter(this, viewList);
        viewPager.setAdapter(pagerAdapter);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // finish has already been called for back; the event is still passed on for default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
