package com.alibaba.android.rainbow_infrastructure.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.android.rainbow_infrastructure.realm.bean.KeyValueBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's key-value store on Realm: a key saved twice keeps the last value, a deleted key has none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyValueBeanTest {

    @Test
    public void savedValueIsUpdatedAndDeleted() {
        RealmManager.getInstance().init(RuntimeEnvironment.getApplication());
        KeyValueBean.saveOrUpdate("k", "v1");
        KeyValueBean.saveOrUpdate("k", "v2");
        assertEquals("v2", KeyValueBean.getValue("k"));

        KeyValueBean.delete("k");
        assertNull(KeyValueBean.getValue("k"));
    }
}
