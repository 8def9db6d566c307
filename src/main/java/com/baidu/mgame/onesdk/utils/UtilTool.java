/*
 * Converts a fen amount given as decimal text to yuan text; input that is not a number throws
 * NumberFormatException.
 */
package com.baidu.mgame.onesdk.utils;

import java.math.BigDecimal;

public class UtilTool {
    /**
     * Fen to yuan as plain text with no trailing zeros: "600" gives "6", "650" gives "6.5".
     */
    public static String fromFenToYuan(String fen) {
        return new BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }
}
