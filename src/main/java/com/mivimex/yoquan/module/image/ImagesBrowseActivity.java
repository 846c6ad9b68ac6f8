/*
 * Shows a full-screen pager of the images carried by the Items model from the launching intent,
 * with a position counter such as "3/7". Selecting a page updates that counter. It also turns the
 * base activity's sliding on for the first page and off for every other page.
 */
package com.mivimex.yoquan.module.image;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.Items;

import roboguice.inject.InjectView;

/**
 * 大图浏览
 */
public class ImagesBrowseActivity extends SlidingBaseUIActivity  {
    @InjectView(R.id.pager) HackyViewPager pager;
    @InjectView(R.id.txt_num) TextView numberText;
    private ImageViewPagerAdapter pagerAdapter;
    private Items items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The no-title feature and the fullscreen flag are set before super.onCreate and
    	// setContentView, because window features must be requested before any content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_browse);
        items = (Items)this.getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        // The counter is filled only when there are two or more images. With a single image, the
        // text view keeps whatever the layout gives it.
        if(items!=null&&items.getImages()!=null&&items.getImages().size()>1){
        	numberText.setText("1"+"/"+items.getImages().size());
        }
        pagerAdapter= new ImageViewPagerAdapter(getSupportFragmentManager(),items.getImages());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
             public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                // Sliding is enabled only on index 0 and disabled on every later index.
                if(i==0){
                    setSlidingEnabled(true);
                } else{
                    setSlidingEnabled(false);
                }
                if(items!=null&&items.getImages()!=null&&items.getImages().size()>1){
                	// Page indices start at 0, so index 2 of five images shows "3/5".
                	numberText.setText((i+1)+"/"+items.getImages().size());
                }
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    @Override
    protected void handlerMessage(Message msg) {

    }

}
