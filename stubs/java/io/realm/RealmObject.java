// Stand-in for Realm Java's io.realm.RealmObject (see Realm.java): a stored object knows its store.
package io.realm;

public abstract class RealmObject {

    /** Set while the object is stored in a Realm; copies made for the caller have none. */
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException(
                    "Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.checkInTransaction();
        store.remove(this);
    }
}
