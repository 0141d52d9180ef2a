/*
 * An empty AppGlideModule whose @GlideModule annotation lets Glide's annotation processor generate
 * the app's Glide API.
 */
package com.qs10000.jls.yz.config;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CustomGlideModule extends AppGlideModule {
}
