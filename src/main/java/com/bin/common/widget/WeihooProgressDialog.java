package com.bin.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * ProgressDialog that, shown with show(handler), asks the handler to close it after the dismiss
 * time by sending it {@link #MSG_DISMISS} (the base activities' MES_WHAT_DISMISS_PROGRESSDIALOG).
 */
public class WeihooProgressDialog extends ProgressDialog {
    public static final int MSG_DISMISS = -1;

    private int dismissTime;
    private Handler handler;

    public WeihooProgressDialog(Context context) {
        super(context);
    }

    public void setDismissTime(int dismissTime) {
        this.dismissTime = dismissTime;
    }

    public void show(Handler handler) {
        this.handler = handler;
        show();
        // An older pending dismiss is cleared so it cannot close this showing early.
        handler.removeMessages(MSG_DISMISS);
        // With dismissTime 0 or less, the dialog stays open until dismiss is called.
        if (dismissTime > 0) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, dismissTime);
        }
    }

    @Override
    public void dismiss() {
        if (handler != null) {
            // The pending timer is cancelled so the message does not arrive after the dialog has
            // closed.
            handler.removeMessages(MSG_DISMISS);
        }
        super.dismiss();
    }
}
