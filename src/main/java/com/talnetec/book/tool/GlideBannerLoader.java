/*
 * Lets a banner show local drawable images by handing each resource id to Glide.
 */
package com.talnetec.book.tool;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/** Banner loader for local drawable resource ids. */
public class GlideBannerLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast throws ClassCastException for any path that is not an Integer, so this loader
        // only accepts resource ids.
        Glide.with(context).load((Integer) path).into(imageView);
    }
}
