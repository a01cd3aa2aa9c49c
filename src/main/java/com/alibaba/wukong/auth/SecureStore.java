/*
 * Wraps the security guard library's dynamic data store and its static encryption component in
 * static helpers. Each call fetches the manager for the auth service context. A method returns
 * false, null or nothing when the manager or the component is unavailable. The store, retrieval
 * and removal helpers also catch any Throwable, so callers learn of failure only through the
 * return value.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.alibaba.wukong.analytics.TraceLogger;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SecureStore {

  public static boolean putStrings(Map<String, String> data) {
    // Becomes true once the loop finishes, even if entries with a null key or value were skipped;
    // an exception midway returns false but keeps entries already written.
    boolean bRet = false;
    try {
      // A null or empty map returns false without touching the store.
      if ((null != data) && !data.isEmpty()) {
        SecurityGuardManager sgm =
            SecurityGuardManager.getInstance(AuthService.getInstance().getContext());
        if (sgm == null) {
          return bRet;
        }
        IDynamicDataStoreComponent ddsComp = sgm.getDynamicDataStoreComp();
        if (ddsComp == null) {
          return bRet;
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();
          if ((key != null) && (value != null)) {
            ddsComp.putString(key, value);
          }
        }
        bRet = true;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return bRet;
  }

  public static boolean putString(String key, String value) {
    // A null key or value returns false here, while an empty key is passed on.
    if ((key != null) && (value != null)) {
      Map<String, String> data = new HashMap<String, String>();
      data.put(key, value);
      return putStrings(data);
    }
    return false;
  }

  public static String get(String key) {
    String Ret = null;
    // A null key returns null before the store is reached; an unavailable store or any error also
    // yields null.
    if (key == null) {
      return Ret;
    }
    try {
      SecurityGuardManager sgm =
          SecurityGuardManager.getInstance(AuthService.getInstance().getContext());
      if (sgm == null) {
        return Ret;
      }
      IDynamicDataStoreComponent ddsComp = sgm.getDynamicDataStoreComp();
      if (ddsComp == null) {
        return Ret;
      }
      Ret = ddsComp.getString(key);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return Ret;
  }

  // 加密数据
  public static String staticEncrypt(String data) {
    // Null or empty input is returned as it is, so an empty string stays empty and null stays
    // null.
    if (TextUtils.isEmpty(data)) {
      TraceLogger.e("[Auth] staticEncrypt, data is null!");
      return data;
    }

    String ret = null;
    try {
      SecurityGuardManager sgm =
          SecurityGuardManager.getInstance(AuthService.getInstance().getContext());
      if (sgm == null) {
        return null;
      }
      IStaticDataEncryptComponent sdeComp = sgm.getStaticDataEncryptComp();
      if (sdeComp == null) {
        return null;
      }
      // Uses the same mode 16 and key name as staticDecrypt, so the two methods act as a pair.
      ret = sdeComp.staticSafeEncrypt(16, "tbwangwang_security1", data);

    } catch (Throwable e) {
      // Errors are logged and null is returned.
      TraceLogger.e("[Auth] staticEncrypt error: " + e.getMessage());
    }

    return ret;
  }

  // 解密数据
  public static String staticDecrypt(String data) {
    if (TextUtils.isEmpty(data)) {
      TraceLogger.e("[Auth] staticDecrypt, data is null!");
      return data;
    }

    String ret = null;
    try {
      SecurityGuardManager sgm =
          SecurityGuardManager.getInstance(AuthService.getInstance().getContext());
      if (sgm == null) {
        return null;
      }
      IStaticDataEncryptComponent sdeComp = sgm.getStaticDataEncryptComp();
      if (sdeComp == null) {
        return null;
      }
      // Mirrors staticEncrypt; a missing component or an error returns null rather than the input.
      ret = sdeComp.staticSafeDecrypt(16, "tbwangwang_security1", data);
    } catch (Throwable e) {
      TraceLogger.e("[Auth] staticDecrypt error: " + e.getMessage());
    }

    return ret;
  }

  // removes the given keys from the store
  public static void removeStrings(Collection<String> keys) {
    // A null or empty collection is a no-op.
    if ((null == keys) || keys.isEmpty()) {
      return;
    }
    try {
      SecurityGuardManager sgm =
          SecurityGuardManager.getInstance(AuthService.getInstance().getContext());
      if (sgm == null) {
        return;
      }
      IDynamicDataStoreComponent ddsComp = sgm.getDynamicDataStoreComp();
      if (ddsComp == null) {
        return;
      }

      for (String key : keys) {
        // Null keys are skipped; an exception stops the loop and leaves the remaining keys in
        // place.
        if (key != null) {
          ddsComp.removeString(key);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void remove(String key) {
    // An empty or null key is ignored, unlike putString, which accepts an empty key.
    if (TextUtils.isEmpty(key)) {
      return;
    }
    Set<String> keys = new HashSet<String>();
    keys.add(key);
    removeStrings(keys);
  }
}
