/*
 * Parses an animation-list XML into (drawable id, duration) pairs, then shows the frames one after
 * another by posting each next step on the ImageView with the current frame's duration as the
 * delay. onStart runs before the first frame and onComplete after the last.
 */
package com.talnetec.book.tool;

import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/** Plays an animation-list drawable frame by frame, decoding one bitmap frame at a time. */
public class MyAnimationDrawable {

    public static void animateRawManuallyFromXML(int resourceId, ImageView imageView, Runnable onStart, Runnable onComplete) {
        // Each entry is {drawable resource id, duration in ms}.
        List<int[]> frames = new ArrayList<>();
        XmlResourceParser parser = imageView.getResources().getXml(resourceId);
        try {
            // Walks every XML event, and only <item> start tags become frames.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // An attribute that is missing leaves its value at 0.
                    int drawable = 0, duration = 0;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("drawable".equals(parser.getAttributeName(i))) {
                            // getAttributeResourceValue reads the @drawable reference as a
                            // resource id, not as text.
                            drawable = parser.getAttributeResourceValue(i, 0);
                        } else if ("duration".equals(parser.getAttributeName(i))) {
                            duration = parser.getAttributeIntValue(i, 0);
                        }
                    }
                    // Frames are kept in document order, which is the order they play.
                    frames.add(new int[]{drawable, duration});
                }
            }
        } catch (Exception e) {
            T.log("animateRawManuallyFromXML: " + e.getMessage());
        } finally {
            // Closed in finally, so a parse error still frees the parser, and the frames read so
            // far still play.
            parser.close();
        }
        // Runs on the calling thread before the first frame is shown.
        if (onStart != null) {
            onStart.run();
        }
        // With an empty list, onComplete runs at once.
        showFrame(imageView, frames, 0, onComplete);
    }

    private static void showFrame(final ImageView imageView, final List<int[]> frames, final int index, final Runnable onComplete) {
        // Past the last frame, the callback fires once and no more posts are made.
        if (index >= frames.size()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        int[] frame = frames.get(index);
        // Each bitmap is decoded only when its frame comes up, so all frames are never in memory
        // together.
        imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(), frame[0]));
        // Each step is posted rather than called directly, so the recursion never deepens the
        // stack, and the frames run on the view's thread.
        imageView.postDelayed(() -> showFrame(imageView, frames, index + 1, onComplete), frame[1]);
    }
}
