// Stand-in for the obfuscation helper com.pnf.dex2jar0 that the shrunk code calls as
// `dex2jar0.b(dex2jar0.a() ? 1 : 0)`. It does nothing: a() answers false and b ignores its value.
package com.pnf;

public class dex2jar0 {

    public static boolean a() {
        return false;
    }

    public static void b(int value) {
    }
}
