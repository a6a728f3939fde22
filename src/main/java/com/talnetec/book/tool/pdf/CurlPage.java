/*
 * Holds one page's texture and background colour for each side. The setters take a bit-flag side,
 * so SIDE_BOTH updates front and back in one call. The getters treat any value other than
 * SIDE_BACK as the front.
 */
package com.talnetec.book.tool.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

/** One page: a texture bitmap and a colour for each side. */
public class CurlPage {
    /**
     * These are bit flags, and SIDE_BOTH equals SIDE_FRONT | SIDE_BACK, which is why the setters
     * test with & rather than ==.
     */
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;

    private Bitmap textureFront, textureBack;
    private int colorFront = Color.WHITE, colorBack = Color.WHITE;

    public void setTexture(Bitmap texture, int side) {
        if ((side & SIDE_FRONT) != 0) {
            textureFront = texture;
        }
        if ((side & SIDE_BACK) != 0) {
            textureBack = texture;
        }
    }

    public void setColor(int color, int side) {
        if ((side & SIDE_FRONT) != 0) {
            colorFront = color;
        }
        if ((side & SIDE_BACK) != 0) {
            colorBack = color;
        }
    }

    public Bitmap getTexture(int side) {
        return side == SIDE_BACK ? textureBack : textureFront;
    }

    public int getColor(int side) {
        return side == SIDE_BACK ? colorBack : colorFront;
    }
}
