/*
 * Fetches a product's images and shop/item details off the UI path and hands the outcome to an
 * ItemsDetailCallback. loadImages downloads the product page with jsoup and scrapes thumbnail
 * image URLs. loadDetail fetches JSON through HttpClientUtil and maps its data.seller and
 * data.item objects onto an ItemsDetailModel. Both run their work on DetailThreadManager's
 * executor. Every path ends in postResult, which delivers the model, or null on failure, through
 * DetailThreadManager's handler.
 */
package com.mivimex.yoquan.api.detail;

import android.text.TextUtils;

import com.bin.common.httpclient.HttpClientUtil;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 商品详细信息数据客户端
 */
public class ItemsDetailClient {
    private String tag = "ItemsDetailClient";

    /**
     * 获取商品的详情图片列表
     */
    public void loadImages(final String url, final ItemsDetailCallback callback) {
        // The download and parsing run on the shared executor; the result comes back only through
        // postResult.
        DetailThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the thumbnail list is found, so an unsupported URL, a missing
                // element or any exception all post null.
                ItemsDetailModel model = null;
                try {
                    Document doc = org.jsoup.Jsoup.connect(url)
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:33.0) Gecko/20100101 Firefox/33.0")
                            .get();
                    Element detailElement = null;
                    // Both branches look up the same element id; a URL containing neither word
                    // leaves detailElement null.
                    if (url.contains("tmall")) {
                        detailElement = doc.getElementById("J_UlThumb");
                    } else if (url.contains("taobao")) {
                        detailElement = doc.getElementById("J_UlThumb");
                    }
                    if (detailElement != null) {
                        Elements elements = detailElement.getElementsByTag("img");
                        List<String> list = new ArrayList<>();
                        for (int i = 0, size = elements.size(); i < size; i++) {
                            LogUtils.i(tag, "elements.get(i)->" + elements.get(i));
                            // data-src is read first and src is the fallback; an img with neither
                            // is skipped.
                            String imgSrc = elements.get(i).attr("data-src");

                            if (TextUtils.isEmpty(imgSrc)) {
                                imgSrc = elements.get(i).attr("src");
                            }
                            if (!TextUtils.isEmpty(imgSrc)) {
                                // The "http:" prefix is added unconditionally, so src values are
                                // expected to be protocol-relative.
                                String temp = "http:" + imgSrc;
                                int jpgIndex = temp.indexOf(".jpg");
                                list.add(jpgIndex < 0 ? temp : temp.substring(0, jpgIndex + ".jpg".length()) + "_720x720.jpg");
                            }
                        }
                        // The model is created even when no img yields a URL, so the callback can
                        // get an empty images list rather than null.
                        model = new ItemsDetailModel();
                        model.images = list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postResult(callback, model);
            }
        });
    }

    /**
     * 获取商品的详细信息
     */
    public void loadDetail(final String url, final ItemsDetailCallback callback) {
        DetailThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The outer try posts null if the request call itself throws; otherwise the
                    // response handler below posts the result.
                    LogUtils.i(tag, "获取商品详细数 url=" + url);
                    HttpClientUtil.syncGet(url, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            LogUtils.i(tag, "获取商品详细数据出错 statusCode=" + i);
                            // A failed request posts null, so callers must treat null as "no
                            // data".
                            postResult(callback, null);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            LogUtils.i(tag, "获取商品详细数据成功 responseString=" + s);
                            // Any exception while parsing is caught below, and whatever
                            // detailModel holds at that point is still posted: null if it failed
                            // before creation, otherwise a partly filled model.
                            ItemsDetailModel detailModel = null;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A missing "data" object makes these chained calls throw, which
                                // lands in the catch with detailModel still null.
                                JSONObject seller = jsonObject.optJSONObject("data").optJSONObject("seller");
                                JSONObject item = jsonObject.optJSONObject("data").optJSONObject("item");
                                // Only one of seller or item must be present to build the model,
                                // yet both are read below; a missing one throws into the catch
                                // after the model exists.
                                if (seller != null || item != null) {
                                    detailModel = new ItemsDetailModel();
                                    detailModel.shopId = seller.optString("shopId", "");
                                    detailModel.shopName = seller.optString("shopName", "");
                                    detailModel.shopUrl = seller.optString("shopUrl", "");
                                    // The "https:" prefix is added even when taoShopUrl is absent,
                                    // giving the bare string "https:"; shopIcon gets the same
                                    // treatment.
                                    detailModel.taoShopUrl = "https:" + seller.optString("taoShopUrl", "");
                                    detailModel.shopIcon = "https:" + seller.optString("shopIcon", "");
                                    detailModel.fans = seller.optString("fans", "");
                                    detailModel.allItemCount = seller.optString("allItemCount", "");
                                    detailModel.newItemCount = seller.optString("newItemCount", "");
                                    detailModel.shopCard = seller.optString("shopCard", "");
                                    detailModel.sellerType = seller.optString("sellerType", "");
                                    detailModel.shopType = seller.optString("shopType", "");

                                    JSONArray evaluates = seller.optJSONArray("evaluates");
                                    // "evaluates2" is used only when "evaluates" is missing or
                                    // empty; if both are absent, evaluateList stays null.
                                    if (evaluates == null || evaluates.length() == 0) {
                                        evaluates = seller.optJSONArray("evaluates2");
                                    }

                                    if (evaluates != null) {
                                        List<ItemsDetailModel.Evaluate> evaluateList = new ArrayList<>();
                                        for (int index = 0; index < evaluates.length(); index++) {
                                            Object object = evaluates.get(index);
                                            // Each array entry is turned back into JSON text and
                                            // parsed into an Evaluate by JsonUtils.
                                            evaluateList.add(JsonUtils.parse(object.toString(), ItemsDetailModel.Evaluate.class));
                                        }
                                        detailModel.evaluateList = evaluateList;
                                    }


                                    detailModel.itemId = item.optString("itemId", "");
                                    detailModel.title = item.optString("title", "");
                                    detailModel.shortTitle = item.optString("shortTitle", "");
                                    detailModel.commentCount = item.optString("commentCount", "");
                                    detailModel.favcount = item.optString("favcount", "");

                                    // The images value is a JSON array in string form; brackets
                                    // and quotes are stripped to leave a comma list, e.g.
                                    // ["//a/1.jpg","//a/2.jpg"] becomes //a/1.jpg,//a/2.jpg.
                                    String imgStr = item.optString("images", "").replace("[", "").replace("]", "").replace("\"","");
                                    if (!TextUtils.isEmpty(imgStr)) {
                                        List<String> imgList = new ArrayList<>();
                                        if (imgStr.contains(",")) {
                                            String[] imgArr = imgStr.split(",");
                                            for (int index = 0; index < imgArr.length; index++) {
                                                String img;
                                                if (imgArr[index].startsWith("http")) {
                                                    img = imgArr[index];
                                                } else {
                                                    img = "https:" + imgArr[index];
                                                }
                                                // Backslashes left over from escaped slashes are
                                                // removed, but only in this multi-image branch.
                                                img = img.replace("\\", "");
                                                imgList.add(img);
                                            }
                                        } else {
                                            // A single entry gets the same "https:" prefixing but
                                            // no backslash removal.
                                            if (!imgStr.startsWith("http")) {
                                                imgStr = "https:" + imgStr;
                                            }
                                            imgList.add(imgStr);
                                        }
                                        detailModel.images = imgList;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postResult(callback, detailModel);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult(callback, null);
                }
            }
        });
    }

    /**
     * Delivers a result through DetailThreadManager's handler rather than on the worker thread; a
     * null callback is skipped, and result may be null.
     */
    private void postResult(final ItemsDetailCallback callback, final ItemsDetailModel result) {
        DetailThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
