/*
 * Builds a ContentValues for one notificationApp row with chained setters. The keys match that
 * table's columns, including lowercase "packagename", and the boolean flags are stored as 1 or 0.
 */
package it.ixdevex.timcheckapp.database;

import android.content.ContentValues;

public abstract class NotificationValues {

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setPackageName(String packageName) {
            values.put("packagename", packageName);
            return this;
        }

        public Builder setTitle(String title) {
            values.put("title", title);
            return this;
        }

        /**
         * The table gives is_added, is_updated, notifId, packagename and title no default, so each
         * of their setters must be called before an insert, or the NOT NULL check fails.
         */
        public Builder setAdded(boolean isAdded) {
            values.put("is_added", isAdded);
            return this;
        }

        public Builder setUpdated(boolean isUpdated) {
            values.put("is_updated", isUpdated);
            return this;
        }

        public Builder setNotifId(int notifId){
            values.put("notifId", notifId);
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
         * Returns the same instance on every call, not a copy.
         */
        public ContentValues build() {
            return values;
        }
    }

}
