/*
 * Serializable app configuration holding category and tab lists, hot words, channel settings,
 * splash-ad counters and share URLs. The nested ChannelConfig holds the per-channel switches.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;
import java.util.List;

public class ConfigModel implements Serializable {
    public List<CategoryModel> categorys;
    public List<CategoryModel> tabJd;
    public List<CategoryModel> tabs;
    public List<HotWordModel> hotwords;
    public ChannelConfig channel;

    /**
     * The ad fields start as shown, with count 0, index 3 and interval 12. Any values set on the
     * object replace these defaults.
     */
    public boolean isShowAd=true;//是否展示开屏广告
    public int count=0;//已显示次数
    public int index=3;//几次展示一次
    public int interval=12;//最大间隔时间
    public int showTime=0;
    public List<Items> items;//菜单（原首页商品）
    /**
     * The URL and image strings default to empty text rather than null.
     */
    public String shareUrl = "";
    public String shareGoodUrl = "";
    public String shareVideoGoodUrl = "";
    public String scanningImg = "";
    public String userGuideUrl = "";//用户指南路径

    public static class ChannelConfig implements Serializable{
        public int id;
        public String channelname;
        public String channelid;//渠道
        public int openscreen;//开屏 0--不展示  1正常展示
        public int advertising;//广告展示频率
        public int opentype;//广告开屏 0--不展示  1正常展示

    }
}
