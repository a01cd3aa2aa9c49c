// Stand-in for the mtop SDK's mtopsdk.mtop.intf.Mtop: the gateway client. It builds requests that
// MtopBuilder answers from local reply files (no network), and gives the device id.
package mtopsdk.mtop.intf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

import mtopsdk.mtop.domain.MtopRequest;

public class Mtop {
    private static Mtop instance;

    private final Context context;

    private Mtop(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Mtop instance(Context context) {
        if (instance == null) {
            instance = new Mtop(context);
        }
        return instance;
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(request, ttid);
    }

    /**
     * The system property mtop.deviceId when set; else an id of 32 upper-case hex digits made on the
     * first call and kept in the app's preferences, so it stays the same for the install.
     */
    public synchronized String getDeviceId() {
        String set = System.getProperty("mtop.deviceId");
        if (set != null && !set.isEmpty()) {
            return set;
        }
        SharedPreferences prefs = context.getSharedPreferences("mtopsdk", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
