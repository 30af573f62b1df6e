/*
 * Holds two JSON string constants with the same fields (value, isdownload, an empty pid,
 * apppreferred); they differ only in the value link.
 */
package com.ci123.babyweekend.alibc_trade.test;

public final class AliBCTradeTest {

    public static final String JSON_TEST_1 = "{\"value\": \"https://s.click.taobao.com/MximEkv\"," +
            "\"isdownload\": \"1\"," +
            "\"pid\": \"\"," +
            "\"apppreferred\": \"taobao\"}";
    public static final String JSON_TEST_2 = "{\"value\": \"https://s.click.taobao.com/ZhjmEkv\"," +
            "\"isdownload\": \"1\"," +
            "\"pid\": \"\"," +
            "\"apppreferred\": \"taobao\"}";

}
