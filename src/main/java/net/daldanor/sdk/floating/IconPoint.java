/*
 * A screen point that also carries the floating icon's pixel width and height.
 */
package net.daldanor.sdk.floating;

import android.graphics.Point;

class IconPoint extends Point {
    public int fiw;
    public int fih;

    public IconPoint(int width, int height) {
        super();
        fiw = width;
        fih = height;
    }
}
