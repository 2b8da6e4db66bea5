// Stand-in for an image loader's memory cache under its obfuscated name: Universal Image
// Loader's WeakMemoryCache.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c extends WeakMemoryCache {
}
