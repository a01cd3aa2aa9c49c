/*
 * Saves, overwrites, reads and deletes one key in the Realm-backed key-value store, after
 * RealmManager has been set up with the application. The test shows that saving an empty value
 * leaves the earlier "v2" in place.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's key-value cache kept in Realm through RealmManager: save, overwrite, read back, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyValueBeanTest {

    @Test
    public void valueIsOverwrittenReadBackAndDeleted() {
        RealmManager.getInstance().init(RuntimeEnvironment.getApplication());
        KeyValueBean.saveOrUpdate("k", "v1");
        KeyValueBean.saveOrUpdate("k", "v2");
        KeyValueBean.saveOrUpdate("k", "");
        assertEquals("v2", KeyValueBean.getValue("k"));

        // After the delete, a read of the key returns null.
        KeyValueBean.delete("k");
        assertNull(KeyValueBean.getValue("k"));
    }
}
