/*
 * Collects column values for one applications row into a ContentValues through chained setters,
 * each returning the same builder. Its keys match the column names DatabaseHelper creates,
 * including "descr" for the description and "prev_score" for the previous score. A setter that is
 * never called leaves its key absent, so an insert uses the column default, such as 0 for score or
 * -10 for prev_score.
 */
package it.ixdevex.timcheckapp.database;

import android.content.ContentValues;

public abstract class ApplicationValues {

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setTitle(String title) {
            values.put("title", title);
            return this;
        }

        public Builder setPackageName(String packageName) {
            values.put("packageName", packageName);
            return this;
        }

        public Builder setVersionName(String versionName) {
            values.put("versionName", versionName);
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            values.put("versionCode", versionCode);
            return this;
        }

        public Builder setDescription(String description) {
            values.put("descr", description);
            return this;
        }

        public Builder setScore(int score) {
            values.put("score", score);
            return this;
        }

        public Builder setPrevScore(int prevscore) {
            values.put("prev_score", prevscore);
            return this;
        }

        /**
         * Boolean flags go into integer columns, and SQLite stores true as 1 and false as 0.
         */
        public Builder setInternet(boolean internet) {
            values.put("internet", internet);
            return this;
        }

        public Builder setEmbedded(boolean embedded) {
            values.put("embedded", embedded);
            return this;
        }

        public Builder setSignatureLevel(boolean siglev) {
            values.put("signatureLevel", siglev);
            return this;
        }

        public Builder setWhitelist(boolean whidelist) {
            values.put("whitelist", whidelist);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so later setter calls on this builder
         * also change the returned values. Title and packageName are NOT NULL with no default, so
         * an insert fails without them.
         */
        public ContentValues build() {
            return values;
        }
    }

}
