// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy (see io/realm/Realm.java): the
// generated proxies the schema classes test for; the in-memory store makes none.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
