package com.bin.common.utils;

import java.math.BigDecimal;
import java.util.Random;

public class NumberUtils {

    private static final Random random = new Random();

    /**
     * Fen to yuan with two decimals, e.g. 1990 gives "19.90".
     */
    public static String changeF2Y(long amount) {
        // Dividing by 100 is exact, so the scale needs no rounding; -5 gives "-0.05".
        return BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(100)).setScale(2).toPlainString();
    }

    /**
     * A random int from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        // min must not exceed max, or nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
