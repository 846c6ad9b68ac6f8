/*
 * Maps each order state between its myCode and its tkCode, each with a display label. Lookups scan
 * values() in declaration order and return the first match. The setters change the shared enum
 * constants, so a change affects every later lookup in the process.
 */
package com.mivimex.yoquan;

public enum OrderStatusEnum {
    ALL(0, 0, "全部订单"),
    PAYMENT(1, 12, "订单付款"),
    SUCCESS(2, 14, "订单成功"),
    SETTLE(3, 3, "订单结算"),
    INVALID(4, 13, "订单失效");
    private int myCode;
    private int tkCode;
    private String desc;

    OrderStatusEnum(int myCode, int tkCode, String desc) {
        this.myCode = myCode;
        this.tkCode = tkCode;
        this.desc = desc;
    }

    /**
     * Returns null for an unknown code: 13 gives INVALID, while 5 matches nothing and gives null.
     */
    public static OrderStatusEnum getStatusByTkCode(int tkCode) {
        OrderStatusEnum[] orderStatusEnums = OrderStatusEnum.values();
        for (OrderStatusEnum orderStatusEnum : orderStatusEnums) {
            if (orderStatusEnum.getTkCode() == tkCode) {
                return orderStatusEnum;
            }
        }
        return null;
    }

    public static OrderStatusEnum getStatusByMyCode(int myCode) {
        OrderStatusEnum[] orderStatusEnums = OrderStatusEnum.values();
        for (OrderStatusEnum orderStatusEnum : orderStatusEnums) {
            if (orderStatusEnum.getMyCode() == myCode) {
                return orderStatusEnum;
            }
        }
        return null;
    }

    /**
     * Same scan as getStatusByTkCode, but it returns myCode and throws instead of returning null;
     * 12 gives 1 (PAYMENT), 0 gives 0 (ALL).
     */
    public static int getMyCodeByTbCode(int tbCode) {
        for (OrderStatusEnum orderStatusEnum : OrderStatusEnum.values()) {
            if (orderStatusEnum.getTkCode() == tbCode) {
                return orderStatusEnum.getMyCode();
            }
        }
        throw new IllegalStateException("订单状态获取失败...,tkCode->" + tbCode);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMyCode() {
        return myCode;
    }

    public void setMyCode(int myCode) {
        this.myCode = myCode;
    }

    public int getTkCode() {
        return tkCode;
    }

    public void setTkCode(int tkCode) {
        this.tkCode = tkCode;
    }
}
