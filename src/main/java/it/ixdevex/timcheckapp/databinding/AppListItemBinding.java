/*
 * Pushes one AppInfo into a row's views: the package name goes to the root layout's click
 * listener, the title to the text view and the score to the score icon, through ActivityListener
 * helpers. Pending work is tracked as bits in mDirtyFlags, where setItem sets 0x1 and
 * invalidateAll sets 0x2. ExecuteBindings reads and clears the flags under the instance lock, then
 * updates the views if either bit is set. The constructor finds the views through mapBindings and
 * then calls invalidateAll, so the first binding pass always runs.
 */
package it.ixdevex.timcheckapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;

import it.ixdevex.timcheckapp.BR;
import it.ixdevex.timcheckapp.adapter.ActivityListener;
import it.ixdevex.timcheckapp.bean.AppInfo;

/**
 * Binds an AppInfo item to the app list row: its package name sets the row click, its title the
 * text, and its score the icon.
 */
public class AppListItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // AppIcon has an id but no binding expression, so this entry sends it to slot 3 of the
        // bindings array, where the constructor reads it.
        sViewsWithIds.put(it.ixdevex.timcheckapp.R.id.appIcon, 3);
    }

    // views
    public final android.widget.ImageView appIcon;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView titleText;
    public final android.widget.ImageView scoreIcon;
    // variables
    private AppInfo item;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and resetting the flags together means a setItem that arrives during binding
        // sets a fresh bit for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemPackageName = null;
        int itemScore = 0;
        java.lang.String itemTitle = null;
        AppInfo item = this.item;

        if ((dirtyFlags & 0x3L) != 0) {



            // A null item leaves the defaults (null package name, null title and score 0), and
            // these are still passed to the views.
            if (item != null) {
                // read item.packageName
                itemPackageName = item.packageName;
                // read item.score
                itemScore = item.score;
                // read item.title
                itemTitle = item.title;
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            ActivityListener.setAppClickListener(this.rootLayout, itemPackageName);
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
            ActivityListener.setScoreIcon(this.scoreIcon, itemScore);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public AppListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects 4 views: slots 0 to 2 come from the binding-tagged views, and slot 3 comes from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.appIcon = (android.widget.ImageView) bindings[3];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding tags that mapBindings used to find these views.
        this.rootLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[2];
        this.titleText.setTag(null);
        this.scoreIcon = (android.widget.ImageView) bindings[1];
        this.scoreIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Overwrites rather than ORs, replacing any pending bits with 0x2, which still
                // passes the 0x3 check in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the item, marks bit 0x1, notifies observers of BR.item and schedules a rebind; the
     * views change only when executeBindings runs.
     */
    public void setItem(AppInfo Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    public AppInfo getItem() {
        return item;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id is ignored and reported by returning false.
        if (variableId == BR.item) {
            setItem((AppInfo) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never triggers a rebind.
        return false;
    }


    public static AppListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view not inflated from the app_list_item layout, which is recognised by the
        // tag that layout puts on its root.
        if (!"layout/app_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AppListItemBinding(bindingComponent, view);
    }

}
