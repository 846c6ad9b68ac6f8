/* Stand-in for the Umeng share platforms (not served by any registry here). */
package com.umeng.socialize.bean;

/**
 * Umeng defines many more platforms.
 */
public enum SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE, QQ, QZONE }
