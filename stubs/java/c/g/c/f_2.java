// Stand-in for the Umeng share SDK's sign-in (auth) listener: start, complete, error, cancel.
package c.g.c;

import c.g.c.m.b_2;

import java.util.Map;

/**
 * Told about a sign-in started by g_2: a(p) start, a(p, action, map) complete with the account
 * map, a(p, action, t) error, a(p, action) cancel.
 */
public interface f_2 {
    void a(b_2 platform);

    void a(b_2 platform, int action, Map<String, String> data);

    void a(b_2 platform, int action, Throwable t);

    void a(b_2 platform, int action);
}
