/*
 * Builds the hexagon as one closed Path, going round the six corners clockwise from the top: at
 * each corner it draws a line to a point cornerRadius before it, then a quadratic curve, with the
 * corner as the control point, to a point cornerRadius after it.
 */
package com.tellalio.android.argus.utils;

import android.graphics.Path;

/** The outline of a pointy-topped hexagon filling a width x height box. */
public final class HexagonHelper {

    private HexagonHelper() {
    }

    /** Corners are rounded by cutting each one cornerRadius along both of its edges. */
    public static Path buildHexagonPath(int width, int height, float cornerRadius) {
        float[][] corners = {
                {width / 2f, 0}, {width, height / 4f}, {width, height * 3 / 4f},
                {width / 2f, height}, {0, height * 3 / 4f}, {0, height / 4f}};
        Path path = new Path();
        for (int i = 0; i < corners.length; i++) {
            float[] corner = corners[i];
            // The index wraps, so the corner before corner 0 is corner 5.
            float[] before = towards(corner, corners[(i + corners.length - 1) % corners.length], cornerRadius);
            float[] after = towards(corner, corners[(i + 1) % corners.length], cornerRadius);
            if (i == 0) {
                path.moveTo(before[0], before[1]);
            } else {
                path.lineTo(before[0], before[1]);
            }
            path.quadTo(corner[0], corner[1], after[0], after[1]);
        }
        path.close();
        return path;
    }

    private static float[] towards(float[] from, float[] to, float distance) {
        float dx = to[0] - from[0];
        float dy = to[1] - from[1];
        float length = (float) Math.hypot(dx, dy);
        // t is capped at half the edge so the cuts from its two ends never cross. In a 100x100 box
        // the top edge is about 55.9 long, so a radius of 10 gives t ≈ 0.18.
        float t = length == 0 ? 0 : Math.min(distance / length, 0.5f);
        return new float[]{from[0] + dx * t, from[1] + dy * t};
    }
}
