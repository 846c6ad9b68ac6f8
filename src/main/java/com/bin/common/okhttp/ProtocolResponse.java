/*
 * Base for typed result handlers: parseContent maps the raw body onto T by its target class:
 * Boolean always yields true, String passes through, and other classes are parsed as JSON, calling
 * fail(0, ...) when parsing returns null.
 */
package com.bin.common.okhttp;

import com.bin.common.utils.JsonUtils;

public abstract class ProtocolResponse<T> {

  protected Class<T> tCls;

  public ProtocolResponse(Class<T> tCls) {
    this.tCls = tCls;
  }

  /**
   * Without a class argument the target is String, so content passes through unchanged.
   */
  public ProtocolResponse() {
    this.tCls = (Class<T>)String.class;
  }

  public abstract void success(T t, long ts);

  public abstract void fail(int code, String msg);

  public void parseContent(String content, long ts) {
    if (tCls == Boolean.class) {
      success((T) (Boolean) true, ts);
      return;
    }

    if (tCls == String.class) {
      success((T)content, ts);
      return;
    }

    T t = JsonUtils.parse(content, tCls);
    if (t != null) {
      success(t, ts);
    } else {
      fail(0, "解析出错 ");
    }
  }
}
