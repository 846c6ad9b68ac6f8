/*
 * Shows the member money tab by inflating its layout, with no logic of its own beyond the
 * inherited tab fragment.
 */
package com.mivimex.yoquan.module.main.menber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.CommonADTabFragment;

public class MenberMoneyFragment extends CommonADTabFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menber_money_fragment, container, false);
    }
}
