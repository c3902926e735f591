/*
 * Puts the given fragment into a container view, replacing whatever fragment is there, in one
 * committed transaction with the standard open transition.
 */
package it.ixdevex.timcheckapp.statistics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentSwapper {

    public static void replaceFragment(FragmentManager fragmentManager,Fragment fragment, int container){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
