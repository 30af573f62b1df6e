/*
 * Computes the Euclidean distance between two points, truncated to an int.
 */
package com.ci123.babyweekend.imgs.kit;

import android.graphics.Point;

public class SimpleMathKit {
    public static int getDistance(Point first, Point second) {
        // For example, (0,0) and (1,1) give sqrt(2) ≈ 1.414, which the cast truncates to 1.
        return (int) Math.sqrt(Math.pow((double) Math.abs(first.x - second.x), 2) + Math.pow(Math.abs(first.y - second.y), 2));

    }
}
