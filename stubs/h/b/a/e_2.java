// Stand-in for the permissions library's request callback: a when all are granted, b when some are refused.
package h.b.a;

import java.util.List;

public interface e_2 {
    void a(List<String> permissions, boolean all);

    default void b(List<String> permissions, boolean never) {
    }
}
