package com.mivimex.yoquan;

/**
 * Fixed values shared with the server: mall platform codes, local category tabs, price and rank
 * tabs, subsidy states and login platforms.
 */
public class EnumConfig {

    /** Mall of a goods item; the code is what the server sends as item_source / platform. */
    public enum MallPlatform {
        /**
         * Codes are not in declaration order (TIANMAO 3 comes before JINGDONG 2), so look malls up
         * by code, never by ordinal.
         */
        TAOBAO(1, "淘宝"),
        TIANMAO(3, "天猫"),
        JINGDONG(2, "京东"),
        PDD(10, "拼多多");

        private final int platform;
        private final String name;

        MallPlatform(int platform, String name) {
            this.platform = platform;
            this.name = name;
        }

        public int getPlatform() {
            return platform;
        }

        public String getName() {
            return name;
        }

        /** Name of the mall with this code, "" for an unknown code. */
        public static String getName(int platform) {
            for (MallPlatform p : values()) {
                if (p.platform == platform) {
                    return p.name;
                }
            }
            return "";
        }
    }

    /** Local goods category tabs, used when the config has none; index is the cateId. */
    public enum GoodsCategory {
        /**
         * unknown holds index 0, the first tab.
         */
        unknown(0, "精选"),
        WOMEN(1, "女装"),
        MEN(2, "男装"),
        UNDERWEAR(3, "内衣"),
        BEAUTY(4, "美妆"),
        SHOES_BAGS(5, "鞋包"),
        MOTHER_BABY(6, "母婴"),
        FOOD(7, "美食"),
        HOME(8, "居家"),
        DIGITAL(9, "数码家电"),
        SPORTS(10, "运动户外");

        private final int index;
        private final String name;

        GoodsCategory(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /** Name of the category with this index, "" for an unknown index. */
        public static String getName(int index) {
            for (GoodsCategory c : values()) {
                if (c.index == index) {
                    return c.name;
                }
            }
            return "";
        }
    }

    /** Local JD category tabs, used when the config has no tabJd; index is the cateId. */
    public enum JdCategory {
        /**
         * Indexes run 0 to 8 in declaration order. With no lookup method here, values()[cateId]
         * finds the same tab.
         */
        chosen(0, "精选"),
        FOOD(1, "食品"),
        DIGITAL(2, "数码"),
        APPLIANCE(3, "家电"),
        CLOTHING(4, "服饰"),
        BEAUTY(5, "美妆"),
        MOTHER_BABY(6, "母婴"),
        HOME(7, "居家"),
        SPORTS(8, "运动");

        private final int index;
        private final String name;

        JdCategory(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
    }

    /** Price tabs of the 9.9 screen; prices in fen, like every money field. */
    public enum ModulePriceTab {
        /**
         * Neighbouring ranges share their ends: 990 fen (9.90 yuan) is both PRICE9's max and
         * PRICE19's min. The caller decides whether a bound is inclusive.
         */
        PRICE9(1, "9.9包邮", 0, 990),
        PRICE19(2, "19.9元", 990, 1990),
        PRICE29(3, "29.9元", 1990, 2990);

        private final int index;
        private final String name;
        private final int minPrice;
        private final int maxPrice;

        ModulePriceTab(int index, String name, int minPrice, int maxPrice) {
            this.index = index;
            this.name = name;
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public int getMinPrice() {
            return minPrice;
        }

        public int getMaxPrice() {
            return maxPrice;
        }

        /** Tab with this index; PRICE9 for an unknown index. */
        public static ModulePriceTab getModulePriceTab(int index) {
            for (ModulePriceTab tab : values()) {
                if (tab.index == index) {
                    return tab;
                }
            }
            // Never returns null, so callers need no check.
            return PRICE9;
        }
    }

    /** Rank list tabs; index is the type sent to the rank list and the holder's view type. */
    public enum ModuleRankTab {
        HOUR(1, "实时榜"),
        TODAY(2, "今日榜"),
        YESTERDAY(3, "昨日榜"),
        TOTAL(4, "出单榜");

        private final int index;
        private final String name;

        ModuleRankTab(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /** Tab with this index; HOUR for an unknown index. */
        public static ModuleRankTab getModuleTab(int index) {
            // Indexes run from 1, so the ordinal is always one less than the index.
            for (ModuleRankTab tab : values()) {
                if (tab.index == index) {
                    return tab;
                }
            }
            return HOUR;
        }
    }

    /** States of an order subsidy (red package); index is the state the server uses. */
    public enum OrderRedPackage {
        /**
         * ALL, index 0, sits beside the four real states as their own 0 value.
         */
        ALL(0, "全部"),
        CREATED(1, "已生成"),
        SETTLEMENT(2, "已结算"),
        FINISHED(3, "已到账"),
        INVALID(4, "已失效");

        private final int index;
        private final String name;

        OrderRedPackage(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /** Name of the state, "" for an unknown state. */
        public static String getName(int state) {
            for (OrderRedPackage p : values()) {
                if (p.index == state) {
                    return p.name;
                }
            }
            return "";
        }
    }

    /** Login platform code sent to the login calls. */
    public enum LoginPlatform {
        /**
         * The codes are set explicitly, so reordering these constants does not change what is
         * sent.
         */
        QQ(1),
        WINXIN(2),
        PHONE(3);

        private final int platform;

        LoginPlatform(int platform) {
            this.platform = platform;
        }

        public int getPlatform() {
            return platform;
        }
    }
}
