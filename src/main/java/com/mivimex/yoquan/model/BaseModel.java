package com.mivimex.yoquan.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    /**
     * Subclasses inherit this type field, so they share one meaning for it.
     */
    public int type;//1-- 轮播   2--tab banner
}
