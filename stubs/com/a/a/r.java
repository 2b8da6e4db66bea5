// Stand-in for an HTTP library's request error under its obfuscated name: wraps Volley's error.
package com.a.a;

public class r extends Exception {

    public r(Throwable cause) {
        super(cause);
    }
}
