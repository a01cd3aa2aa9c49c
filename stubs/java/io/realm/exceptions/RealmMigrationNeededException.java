// Stand-in for Realm Java's io.realm.exceptions.RealmMigrationNeededException (see io/realm/Realm.java):
// the in-memory store has no file schema to outgrow, so it never throws this.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
}
