/*
 * Turns each entry of the builtin_whitelist string array into one WhitelistValues row holding that
 * package name, and gathers the rows in array order into a new WhitelistContainer.
 */
package it.ixdevex.timcheckapp.core;

import android.content.Context;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.database.WhitelistValues;

/**
 * Builds the built-in whitelist from the string-array resource builtin_whitelist.
 */
public class WhitelistLoader {
    private final Context context;

    public WhitelistLoader(Context context) {
        this.context = context;
    }

    public WhitelistContainer buildContainer() {
        WhitelistContainer container = new WhitelistContainer();
        // An empty array yields an empty container, and a repeated name yields a repeated row.
        for (String packageName : context.getResources().getStringArray(R.array.builtin_whitelist)) {
            container.addEntry(new WhitelistValues.Builder().setPackageName(packageName).build());
        }
        return container;
    }
}
