// Stand-in for the obfuscation helper com.pnf.dex2jar3 that the shrunk code calls as
// `dex2jar3.b(dex2jar3.a() ? 1 : 0)`. It does nothing: a() answers false and b ignores its value.
package com.pnf;

public class dex2jar3 {

    public static boolean a() {
        return false;
    }

    public static void b(int value) {
    }
}
