/*
 * Callback interface that receives a loaded item detail result.
 */
package com.mivimex.yoquan.api.detail;

/**
 * 读取商品详细信息回调
 */
public interface ItemsDetailCallback {
    public void onResult(ItemsDetailModel itemsDetailModel);
}
