/*
 * Serializable holder pairing an item id with its image URLs.
 */
package com.mivimex.yoquan.api.detail;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详细信息数据模型
 */
public class JDItemDetailModel implements Serializable {
    public String itemId;
    public List<String> imageList;
}
