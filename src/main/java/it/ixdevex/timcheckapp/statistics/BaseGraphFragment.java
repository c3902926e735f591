package it.ixdevex.timcheckapp.statistics;

import android.support.v4.app.Fragment;

/**
 * The activity drives paging through showRange and resetting through resetToDefaultPeriod.
 */
public abstract class BaseGraphFragment extends Fragment {

    public abstract void showRange(int firstEl, int lastEl);

    public abstract void resetToDefaultPeriod();

    /**
     * True once the fragment has its view, so that a reset can start its loaders.
     */
    public boolean hasData() {
        return isAdded() && getView() != null;
    }
}
