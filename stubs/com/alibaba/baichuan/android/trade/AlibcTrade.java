/* Stand-in for Alibaba Baichuan trade (not served by any registry here): no Taobao app on this device, so every open fails with -1 unless a test set a result. */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    private static AlibcTradeResult result;

    /** A test's own answer: the result the Taobao app gives back (null: no Taobao app). */
    public static void setResult(AlibcTradeResult r) { result = r; }

    public static int openByUrl(Activity activity, String pageName, String url, WebView webView, WebViewClient client, WebChromeClient chromeClient,
                                AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        return answer(callback);
    }

    public static int openByBizCode(Activity activity, AlibcDetailPage page, WebView webView, WebViewClient client, WebChromeClient chromeClient, String bizCode,
                                    AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        return answer(callback);
    }

    /**
     * Ignores every page, view and tracking argument and opens nothing, unlike Baichuan, which
     * opens the page.
     */
    private static int answer(AlibcTradeCallback callback) {
        if (result == null) {
            callback.onFailure(-1, "未安装手机淘宝");
            return -1;
        }
        callback.onTradeSuccess(result);
        return 0;
    }
}
