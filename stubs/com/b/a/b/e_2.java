// Stand-in for an image loader's configuration under its obfuscated name: hands on to Universal
// Image Loader's ImageLoaderConfiguration.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {

    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a {

        final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** Options of every display that brings none. */
        public a a(c_2 defaultOptions) {
            builder.defaultDisplayImageOptions(defaultOptions.options);
            return this;
        }

        public a a(com.b.a.a.b.a.c memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        /** Size of the disk cache in bytes. */
        public a a(int diskCacheSize) {
            builder.diskCacheSize(diskCacheSize);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
