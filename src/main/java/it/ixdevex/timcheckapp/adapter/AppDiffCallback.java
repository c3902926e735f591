/*
 * Compares two AppInfo lists for DiffUtil. Two entries count as the same item when their package
 * names match. They also count as unchanged when the score and title match, so setApps can animate
 * moves and rebind only the rows that differ.
 */
package it.ixdevex.timcheckapp.adapter;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import it.ixdevex.timcheckapp.bean.AppInfo;

import java.util.List;

final class AppDiffCallback extends DiffUtil.Callback {

    private List<AppInfo> oldList;

    private List<AppInfo> newList;

    AppDiffCallback(List<AppInfo> oldApps, List<AppInfo> newApps) {
        this.oldList = oldApps;
        this.newList = newApps;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so diffing from or to null reports everything as inserted
        // or removed.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Package names are compared with equals, so a null packageName in the new list throws
        // here.
        return newList.get(newItemPosition).packageName.equals(oldList.get(oldItemPosition).packageName);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The row shows the title and the score, so a change in either rebinds it.
        AppInfo oldApp = oldList.get(oldItemPosition);
        AppInfo newApp = newList.get(newItemPosition);
        // TextUtils.equals treats two null titles as equal. Re-checking identity means a package
        // change also reports changed contents.
        return areItemsTheSame(oldItemPosition, newItemPosition) && newApp.score == oldApp.score
                && TextUtils.equals(newApp.title, oldApp.title);
    }
}
