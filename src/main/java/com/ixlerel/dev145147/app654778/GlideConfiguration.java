package com.ixlerel.dev145147.app654778;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;

public class GlideConfiguration implements a {

    /**
     * Every other builder setting is left at its default.
     */
    @Override
    public final void a(GlideBuilder builder) {
        // Prefer ARGB_8888 decoding over RGB_565
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
