// Stand-in for Realm Java's io.realm.RealmConfiguration (see Realm.java): the file name picks the
// in-memory store; schema version and migration settings have no file to apply to.
package io.realm;

import android.content.Context;

/**
 * Keeps only the file name: the Context constructor is ignored, and schemaVersion checks its
 * argument but stores nothing, and deleteRealmIfMigrationNeeded has no effect, unlike Realm.
 */
public class RealmConfiguration {

    private final String fileName;

    private RealmConfiguration(String fileName) {
        this.fileName = fileName;
    }

    public String getRealmFileName() {
        return fileName;
    }

    public static class Builder {
        private String fileName = "default.realm";

        public Builder() {
        }

        public Builder(Context context) {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(fileName);
        }
    }
}
