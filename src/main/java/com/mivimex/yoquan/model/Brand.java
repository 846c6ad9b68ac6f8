package com.mivimex.yoquan.model;

import java.io.Serializable;

public class Brand implements Serializable {
    public int id;

    public int brandId;//品牌ID
    public int brandCat;//分类ID
    public int brandIndex;//排序
    public String brandName; //品牌名称
    public String brandLogo; //图片
    public String brandDesc;    //描述
    public String brandRecommend; //推荐理由
    /**
     * Only 1 and 0 are described.
     */
    public int brandStatus;//状态 1上架，0下架

}
