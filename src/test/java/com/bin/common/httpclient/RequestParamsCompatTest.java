/*
 * Checks that one key and value are encoded as a form query, with UTF-8 percent escapes for the
 * Chinese text and + for the space.
 */
package com.bin.common.httpclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** RequestParamsCompat gives loopj's query string of its parameters. */
public class RequestParamsCompatTest {

    @Test
    public void paramStringIsTheEncodedQuery() {
        RequestParamsCompat params = new RequestParamsCompat("word", "女装 裙");
        assertEquals("word=%E5%A5%B3%E8%A3%85+%E8%A3%99", params.getParamString());
    }
}
