/*
 * Screen that shows a MainTabHomePriceFragment below a title bar whose left image closes the
 * activity. The fragment is added only on first creation, because after recreation the fragment
 * manager restores it. commitAllowingStateLoss lets the commit proceed even if state was already
 * saved. Sliding is switched off for this screen.
 */
package com.mivimex.yoquan.module.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

public class TabHomeGoodsPriceActivity extends SlidingBaseUIActivity implements View.OnClickListener{


    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_goods_price_nine);
        if(savedInstanceState==null){
            MainTabHomePriceFragment main = new MainTabHomePriceFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fLayout,main).commitAllowingStateLoss();
        }
        findViewById(R.id.left_image).setOnClickListener(this);
        // The left text is removed from the layout so only the image acts as the back control.
        findViewById(R.id.left_text).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_text)).setText("9块9包邮");
        setSlidingEnabled(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.left_image: //返回键
                finish();
                break;

            default:
                break;
        }

    }

}
