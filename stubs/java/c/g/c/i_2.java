// Stand-in for the Umeng share SDK's share listener: the four outcomes of a share action.
package c.g.c;

import c.g.c.m.b_2;

/**
 * Told about a share started by c_2: a(p) start, b(p) result, a(p, t) error, c(p) cancel.
 */
public interface i_2 {
    void a(b_2 platform);

    void b(b_2 platform);

    void a(b_2 platform, Throwable t);

    void c(b_2 platform);
}
