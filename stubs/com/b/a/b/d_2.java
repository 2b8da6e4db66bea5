// Stand-in for an image loader under its obfuscated name: hands on to Universal Image Loader's
// ImageLoader.
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

    public static d_2 a() {
        return new d_2();
    }

    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** Loads the image at the URL into the view. */
    public void a(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }
}
