/*
 * Pairs a list of banners with a list of goods in one response.
 */
package com.mivimex.yoquan.model;

import java.util.List;

public class BannerResponseModel {
    public List<BannerModel> banners;
    public List<GoodsModel> goods;
}
