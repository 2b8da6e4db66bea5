// Stand-in for an HTTP library's response listeners under obfuscated names; requests hand on to
// Volley (see com.a.a.a.i).
package com.a.a;

public class m {

    public interface b<T> {
        void a(T response);
    }

    public interface a {
        void a(r error);
    }
}
