// Stand-in for the obfuscation helper com.pnf.dex2jar2 that the shrunk code calls as
// `dex2jar2.b(dex2jar2.a() ? 1 : 0)`. It does nothing: a() answers false and b ignores its value.
package com.pnf;

public class dex2jar2 {

    public static boolean a() {
        return false;
    }

    public static void b(int value) {
    }
}
