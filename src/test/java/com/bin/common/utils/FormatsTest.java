/*
 * Parses JSON into Items and TbOrder with JsonUtils and checks the strings NumberUtils and
 * DateUtils produce for the screens. It covers prices stored in fen shown as yuan with two
 * decimals, coupon and commission texts, and dates reformatted between patterns. The yesterday and
 * tomorrow checks compare against the real clock, so they are relative to when the test runs.
 */
package com.bin.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.TbOrder;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The price and date texts the screens show, from models parsed as the API clients parse them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatsTest {

    @Test
    public void pricesInFenShowAsYuan() {
        // All amounts are in fen; for example, 1990 fen shows as 19.90 yuan.
        Items item = JsonUtils.parse("{\"item_price\":1990,\"item_voucher_price\":1500,\"coupon_price\":500,\"commission\":10000}", Items.class);
        assertEquals("19.90", NumberUtils.changeF2Y(item.item_price));
        assertEquals("券后15.00", item.getItemVoucherPriceText());
        assertEquals("券5.00", item.getCouponpriceText());
        // no earn_commission: 10000 x 0.80 x 0.40 = 3200, scaled by 0.65
        assertEquals("20.80", NumberUtils.changeF2Y(item.getUserCommission()));
        assertEquals("123.45", NumberUtils.changeF2Y(12345L));
        // Values under 100 fen keep a leading zero: 5 fen becomes 0.05.
        assertEquals("0.05", NumberUtils.changeF2Y(5));
    }

    @Test
    public void datesShowInTheScreensPatterns() {
        // The start date arrives as an ISO timestamp with an offset and the end date as a bare
        // date; both must come out as yyyy.MM.dd.
        Items item = JsonUtils.parse("{\"coupon_start_time\":\"2019-06-01T00:00:00.000+0000\",\"coupon_end_time\":\"2019-06-30\"}", Items.class);
        assertEquals("2019.06.01", DateUtils.formatDate(item.getCoupon_start_time(), "yyyy-MM-dd", "yyyy.MM.dd"));
        assertEquals("2019.06.30", DateUtils.formatDate(item.getCoupon_end_time(), "yyyy-MM-dd", "yyyy.MM.dd"));

        TbOrder order = JsonUtils.parse("{\"create_time\":\"2019-01-02T03:04:05.000\"}", TbOrder.class);
        assertEquals("2019-01-02 03:04:05", DateUtils.formatDate(order.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));

        // The ISO form with T and an offset and the space-separated form give the same text.
        assertEquals("2019-01-02 03:04:05", DateUtils.dealDateFormat("2019-01-02T03:04:05.000+0000"));
        assertEquals("2019-01-02 03:04:05", DateUtils.dealDateFormat("2019-01-02 03:04:05"));

        Calendar day = Calendar.getInstance();
        // Noon keeps the timestamp well inside 4 March, so converting it back in the default zone
        // gives that day.
        day.set(2019, Calendar.MARCH, 4, 12, 0);
        assertEquals("2019-03-04", DateUtils.timeMSecondsStamp2Date(String.valueOf(day.getTimeInMillis()), "yyyy-MM-dd"));

        long now = System.currentTimeMillis();
        // Adds or subtracts exactly 24 hours from the current time. The same now counts as neither
        // yesterday nor tomorrow.
        long oneDay = 24L * 3600 * 1000;
        assertTrue(DateUtils.isYeaterday(now - oneDay));
        assertTrue(DateUtils.isTomorrowday(now + oneDay));
        assertFalse(DateUtils.isYeaterday(now));
        assertFalse(DateUtils.isTomorrowday(now));
    }
}
