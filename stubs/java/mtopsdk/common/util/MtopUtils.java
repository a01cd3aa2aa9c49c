// Stand-in for the mtop SDK's mtopsdk.common.util.MtopUtils: thread test.
package mtopsdk.common.util;

import android.os.Looper;

public class MtopUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
