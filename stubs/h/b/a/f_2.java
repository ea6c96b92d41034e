// Stand-in for the permissions library's permission groups.
package h.b.a;

public final class f_2 {
    public static final class a {
        public static final String[] a = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
