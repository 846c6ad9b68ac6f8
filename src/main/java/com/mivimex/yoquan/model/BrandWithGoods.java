/*
 * Holds one Brand together with the Items listed under it. Unlike most models here, it is not
 * Serializable.
 */
package com.mivimex.yoquan.model;

import java.util.ArrayList;

/**
 * 品牌和对应商品，用于品牌精选的结构类
 */
public class BrandWithGoods {
    public Brand brand;
    public ArrayList<Items> items;

}
