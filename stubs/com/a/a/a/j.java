// Stand-in for an HTTP library's request queue under its obfuscated name: hands on to Volley's
// RequestQueue, built without the org.apache.http types that the JVM lacks.
package com.a.a.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class j {

    final RequestQueue queue;

    j(RequestQueue queue) {
        this.queue = queue;
    }

    /** A new, started queue. */
    public static j a(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return new j(queue);
    }

    /** Sends the request. */
    public void a(Request<?> request) {
        queue.add(request);
    }
}
