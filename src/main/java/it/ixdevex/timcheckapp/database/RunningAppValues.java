/*
 * Builds the ContentValues for a runningApp row, whose only supplied column is the required
 * packagename, while the table assigns _id.
 */
package it.ixdevex.timcheckapp.database;

import android.content.ContentValues;

public abstract class RunningAppValues {

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setPackageName(String packageName) {
            values.put("packagename", packageName);
            return this;
        }

        public ContentValues build() {
            return values;
        }
    }

}
