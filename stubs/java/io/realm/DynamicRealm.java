// Stand-in for Realm Java's io.realm.DynamicRealm (see Realm.java): only named by RealmMigration.
package io.realm;

public class DynamicRealm {
}
