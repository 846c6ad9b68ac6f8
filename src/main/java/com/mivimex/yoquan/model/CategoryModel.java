/*
 * Serializable category node; parent_id and level place it in a hierarchy. Its create_time and
 * update_time are ints, while several other models here keep times as strings.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    public int id;
    public int category_id;
    public int parent_id;   // 父ID
    public String name;    //分类名称
    public String picture;
    public int level;	// 层级
    public String ext;
    public int index;	// 序号
    public int status;	// 状态（1上架，0下架）
    public int create_person_id;	// 操作人ID
    public int create_time;	// 创建时间
    public int update_person_id;
    public int update_time;
    public int version;	// 版本

}
