/*
 * Makes a random four-character code and draws it onto a 200×80 bitmap, with a random color, skew
 * and offset for each character, then four random lines. The code is kept on the shared instance
 * for getCode to read, so each createBitmap call replaces the text that later checks compare
 * against.
 */
package com.talnetec.book.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** Picture captcha: a random 4-character code drawn with noise lines; getCode() gives its text. */
public class CodeUtils {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4, FONT_SIZE = 56, LINES = 4;
    private static CodeUtils codeUtils;
    private final Random random = new Random();
    private String code;

    /**
     * One lazily created shared instance, so getCode returns the code from the latest
     * createBitmap, whoever called it.
     */
    public static CodeUtils getInstance() {
        if (codeUtils == null) {
            codeUtils = new CodeUtils();
        }
        return codeUtils;
    }

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // Replaced on every call; getCode gives null before the first bitmap is made.
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // 200 / (4 + 1) = 40 pixels of horizontal space per character.
        int step = WIDTH / (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // nextInt(11) / 10 gives 0.0–1.0, so the skew runs from −0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
            // x = 20 + i·40 + 0…19, so character 0 lands at 20–39 and character 3 at 140–159; the
            // baseline y = 56 + 0…23 keeps the 56-pixel glyphs inside the 80-pixel height.
            canvas.drawText(String.valueOf(code.charAt(i)), step / 2f + i * step + random.nextInt(step / 2),
                    FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel is 0–159, so text and lines stay darker than the 238-gray background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
