/*
 * Screen that submits a request for one Items object passed in the launching Intent under
 * AppConstants.SERIALIZABLE_MODEL_KEY. onCreate fills the name and editable title from item_title
 * and wires the back and send views. Sending reads the phone, count and title, requires the count
 * to be an integer, and calls GoodsApiClient.submitPreorder. Success shows a toast and closes the
 * screen; failure shows a toast and keeps it open.
 */
package com.mivimex.yoquan.module;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.Items;

import roboguice.inject.InjectView;

/**
 * 发送短信Activity
 */
public class SmsItemActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @InjectView(R.id.txt_phone)
    EditText phoneInput;
    @InjectView(R.id.txt_name)
    TextView nameText;
    @InjectView(R.id.txt_count)
    EditText countInput;
    @InjectView(R.id.txt_title_edt)
    EditText titleInput;
    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.layout_send)
    View sendLayout;

    /**
     * Created on the first send and reused for later ones.
     */
    private GoodsApiClient smsApi;

    private Items item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_item);

        item = (Items)getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        // A missing extra ends the screen before any listener is set, so no click can reach
        // sendSms with a null item.
        if(item == null){
            finish();
        }else{
            nameText.setText(item.item_title);
            titleInput.setText(item.item_title);
            leftImageLayout.setOnClickListener(this);
            sendLayout.setOnClickListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_send:
                sendSms();
                break;
            case R.id.left_image_layout:
                finish();
                break;
        }
    }

    /**
     * Only the count is checked locally; the phone and title are passed on as typed.
     */
    private void sendSms() {
        if(smsApi == null){
            smsApi = new GoodsApiClient(this);
        }

        String toPhone = phoneInput.getText().toString();
        String count = countInput.getText().toString();
        String item_title = titleInput.getText().toString();

        // An empty count stops here; "05" passes and later becomes 5.
        if(TextUtils.isEmpty(count)){
            ToastUtils.showToastShort(getApplicationContext(),"请输入发送手机数量");
            return;
        }

        // A count that is not numeric makes Integer.valueOf throw NumberFormatException, which
        // is caught here and answered with the same prompt as an empty count.
        final Integer countValue;
        try {
            countValue = Integer.valueOf(count);
        } catch (NumberFormatException e) {
            ToastUtils.showToastShort(getApplicationContext(),"请输入发送手机数量");
            return;
        }
        smsApi.submitPreorder(toPhone, item.item_source_id, countValue, item_title, new ProtocolResponse() {
            @Override
            public void success(Object data, long timestamp) {
                onSmsSent((String)data,timestamp);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                LogUtils.d("code->" + errorCode+ "; msg->" + errorMsg);
                ToastUtils.showToastShort(getApplicationContext(),"发送手机营销失败");
            }

            public void onSmsSent(String data, long timestamp) {
                LogUtils.d("data->" + data);
                // The reply may arrive after the screen has started finishing, and in that case no
                // toast is shown.
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToastShort(getApplicationContext(),"发送手机营销成功");

                // finish is posted to the send view's message queue, so it runs after this
                // callback returns.
                sendLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void handlerMessage(Message msg) {
    }
}
