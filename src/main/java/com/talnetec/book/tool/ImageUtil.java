/*
 * Wraps Glide for plain, fixed-size and circular-avatar image loads, and releases an ImageView's
 * bitmap by detaching it first and then recycling it.
 */
package com.talnetec.book.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnetec.book.R;

public class ImageUtil {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * override fixes the decoded size to width × height pixels instead of the view's measured
     * size.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
        Glide.with(context).load(url).apply(new RequestOptions().override(width, height)).into(imageView);
    }

    /** Avatar: cropped to a circle, with the default head picture while loading or on failure. */
    public static void loadPhotoImage(Context context, String url, ImageView imageView) {
        // Glide loads asynchronously; the placeholder shows until the load ends, and the same
        // picture stays if it fails.
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.icon_morentouxiang)
                        .error(R.mipmap.icon_morentouxiang))
                .into(imageView);
    }

    /** Detaches the ImageView's bitmap and recycles it. */
    public static void releaseImageViewResouce(ImageView imageView) {
        // A null view is ignored rather than throwing.
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The drawable is detached before recycling so the view never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Skips bitmaps that are already recycled, so calling this twice on one view does
            // nothing the second time.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
