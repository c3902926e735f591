package it.ixdevex.timcheckapp.statistics;

import android.support.v4.app.Fragment;

/**
 * The activity drives paging through showRange and resetting through resetToDefaultPeriod.
 */
public abstract class BaseGraphFragment extends Fragment {

    public abstract void showRange(int firstEl, int lastEl);

    public abstract void resetToDefaultPeriod();
}
