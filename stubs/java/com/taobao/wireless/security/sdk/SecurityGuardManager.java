// Stand-in for the SecurityGuard SDK's SecurityGuardManager. The dynamic data store keeps its
// values in a properties file among the app's private files. The static encryption hands on to
// javax.crypto (AES/CBC/PKCS5Padding, a random IV in front, Base64 text) with an AES key made from
// the key text the caller gives (its SHA-256, first 16 bytes); no product key is held here.
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.util.Base64;

import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    private final DynamicDataStore dynamicDataStore;
    private final StaticDataEncrypt staticDataEncrypt = new StaticDataEncrypt();

    private SecurityGuardManager(Context context) {
        dynamicDataStore = new DynamicDataStore(new File(context.getFilesDir(), "securityguard_dynamic_data.properties"));
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null && context != null) {
            Context app = context.getApplicationContext();
            instance = new SecurityGuardManager(app != null ? app : context);
        }
        return instance;
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return dynamicDataStore;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return staticDataEncrypt;
    }

    private static class DynamicDataStore implements IDynamicDataStoreComponent {
        private final File file;
        private final Properties values = new Properties();

        DynamicDataStore(File file) {
            this.file = file;
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException e) {
                    values.clear();
                }
            }
        }

        @Override
        public synchronized boolean putString(String key, String value) {
            values.setProperty(key, value);
            return save();
        }

        @Override
        public synchronized String getString(String key) {
            return values.getProperty(key);
        }

        @Override
        public synchronized void removeString(String key) {
            if (values.remove(key) != null) {
                save();
            }
        }

        private boolean save() {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                values.store(out, null);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private static class StaticDataEncrypt implements IStaticDataEncryptComponent {
        private static final int IV_LENGTH = 16;

        /**
         * The algorithm argument is ignored here and every call uses AES/CBC, whereas the
         * SecurityGuard SDK picks its cipher by this number.
         */
        @Override
        public String staticSafeEncrypt(int algorithm, String key, String data) {
            try {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
                byte[] body = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
                System.arraycopy(body, 0, out, IV_LENGTH, body.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Only text in this stub's own form decrypts: Base64 of a 16-byte IV followed by the
         * ciphertext, under the key made from the key text. Text encrypted by the SecurityGuard
         * SDK, whose key is not derived this way, gives null here.
         */
        @Override
        public String staticSafeDecrypt(int algorithm, String key, String data) {
            try {
                byte[] in = Base64.decode(data, Base64.NO_WRAP);
                if (in.length <= IV_LENGTH) {
                    return null;
                }
                Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH));
                byte[] body = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
                return new String(body, StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }

        private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(iv));
            return cipher;
        }
    }
}
