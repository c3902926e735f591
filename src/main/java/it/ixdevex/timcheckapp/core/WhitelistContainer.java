package it.ixdevex.timcheckapp.core;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in whitelist: one row {packagename: pkg} per whitelisted package, seeded into table
 * whitelist when the database is created.
 */
public class WhitelistContainer {
    private final List<ContentValues> entries = new ArrayList<>();

    public void addEntry(ContentValues entry) {
        entries.add(entry);
    }

    public List<ContentValues> getEntries() {
        // This returns the live list, so callers that change it change the container.
        return entries;
    }
}
