/*
 * Builds ContentValues for a whitelist row from a package name and, if wanted, an explicit _id.
 */
package it.ixdevex.timcheckapp.database;

import android.content.ContentValues;

public abstract class WhitelistValues {

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        /**
         * Without this call SQLite picks the _id, and passing an _id that already exists makes a
         * plain insert fail on the primary key.
         */
        public Builder setId(long id) {
            values.put("_id", id);
            return this;
        }

        public Builder setPackageName(String packageName) {
            values.put("packagename", packageName);
            return this;
        }

        public ContentValues build() {
            return values;
        }
    }

}
