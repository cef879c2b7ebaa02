/*
 * Configures Glide through its module hooks: applyOptions makes the builder prefer ARGB_8888
 * decoding, and registerComponents leaves Glide's registered components as they are.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Prefer ARGB_8888 decoding over RGB_565
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // No components are replaced.
    }
}
