package com.seldanix.evreni.abb.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp and GlideRequest(s) in this package from this
 * module. The default options are kept.
 */
@GlideModule
public final class AppGlideConfig extends AppGlideModule {
}
