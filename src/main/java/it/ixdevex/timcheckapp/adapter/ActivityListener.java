/*
 * Binds a list of AppInfo rows into a RecyclerView through data binding, with a placeholder icon
 * set at bind time and the real app icon loaded in the background only while a row is attached to
 * the window. Detaching a row cancels its pending load, so a recycled row cannot receive an older
 * app's icon. Binding rows whose score is negative advances a two-step flag kept in
 * SharedPreferences, which calls the PopupListener at most once. setApps diffs the current and new
 * lists with AppDiffCallback before swapping them. The prefs field is injected in the constructor,
 * so it is set before any row binds.
 */
package it.ixdevex.timcheckapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.SingleAppDetailActivity;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.AppInfo;
import it.ixdevex.timcheckapp.databinding.AppListItemBinding;
import it.ixdevex.timcheckapp.utils.AppUtils;

import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityListener extends RecyclerView.Adapter {
	/**
	 * May be null, in which case getItemCount reports 0; setApps replaces it after dispatching the
	 * diff.
	 */
	private List<AppInfo> apps;
	private PopupListener popupListener;
	
	/**
	 * Set by ActivityListenerMembersInjector during construction; bindViewHolder reads and writes
	 * the two popup step flags here.
	 */
	SharedPreferences prefs;

	Context context;

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    /**
     * The casts in these overrides hold because onCreateViewHolder only ever returns an
     * AppViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((AppViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((AppViewHolder) holder);
    }

    public void setPopupListener(PopupListener popupListener) {
		this.popupListener = popupListener;
	}
	
	public ActivityListener(List<AppInfo> apps) {
        // Injection runs before the list is stored, so prefs is already set when the first row
        // binds.
        TimCheckApp.getComponent().inject(this);
		this.apps = apps;
	}

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        AppListItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.app_list_item, parent, false);
        return new AppViewHolder(binding);
    }

    public void bindViewHolder(AppViewHolder holder, int position) {
        final AppInfo appInfo = apps.get(position);
        holder.binding.setItem(appInfo);
        // A recycled row would otherwise show the previous app's icon until loadIcon replaces it
        // on attach.
        holder.binding.appIcon.setImageResource(R.drawable.icon_placeholder_shape);
        // Applies the new item right away, so binding.getItem() already returns this app when
        // loadIcon runs on attach.
        holder.getBinding().executePendingBindings();
        // Scores of 0 and above return here, so only a score of -1 or lower can advance the popup
        // flags.
        if (appInfo.score > -1) {
            return;
        }
        // The first item with a negative score only records step 1; the popup is shown once, on the next one.
        if (prefs.getBoolean("pref_wlinfo_popup_step1", false)) {
            if (!prefs.getBoolean("pref_wlinfo_popup_step2", false)) {
                prefs.edit().putBoolean("pref_wlinfo_popup_step2", true).apply();
                if (null != popupListener)
                    popupListener.showPopup();
            }
        } else {
            prefs.edit().putBoolean("pref_wlinfo_popup_step1", true).apply();
        }
    }

	@Override
	public int getItemCount() {
		if (apps != null) {
			return apps.size();
		} else {
			return 0;
		}
	}

    public static void setImageResourceId(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /**
     * Shows the level icon of the score (arrays applev0..5).
     */
    public static void setScoreIcon(ImageView view, int score) {
        Context context = view.getContext();
        // The drawable id is looked up by AppUtils from the app's own package name and the score.
        view.setImageResource(AppUtils.getAppLevResourceId(context, context.getPackageName(), score));
    }

    public static void setAppClickListener(View appView, final String packageName) {
        // A click opens SingleAppDetailActivity for this package and animates the row's icon as a
        // shared element.
        appView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent singleAppDetailIntent = new Intent(v.getContext(), SingleAppDetailActivity.class);
                singleAppDetailIntent.putExtra("appPackageExtra", packageName);
                ImageView appIconView = (ImageView) v.findViewById(R.id.appIcon);
                // The package name is appended so that each row's icon gets a distinct transition
                // name.
                String appIconTransitionName = v.getContext().getString(R.string.app_icon_transition_name) + packageName;
                // View.setTransitionName exists only from API 21; on older devices the name is not
                // set on the view.
                if (Build.VERSION.SDK_INT >= 21) {
                    appIconView.setTransitionName(appIconTransitionName);
                }
                // The clicked view's context must be an Activity, or this cast throws.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) v.getContext(),
                        appIconView, appIconTransitionName);
                ActivityCompat.startActivity(v.getContext(), singleAppDetailIntent, activityOptions.toBundle());
            }
        });
    }

	public void setApps(List<AppInfo> appInfoList) {
        // A null current list counts as size 0 in AppDiffCallback, so the first call reports every
        // new item as inserted.
        final DiffUtil.Callback callback = new AppDiffCallback(apps, appInfoList);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        // The diff is computed on the calling thread, then sent to this adapter before the new
        // list replaces the old one.
        diffResult.dispatchUpdatesTo(this);
        apps = appInfoList;
    }

    /**
     * Emits the icon once, or reports any Throwable thrown while loading it. Success is skipped if
     * the subscriber has already unsubscribed. The work runs on whatever scheduler the caller
     * picks with subscribeOn.
     */
    private static Single<Drawable> loadAppIcon(final String packageName, final Context context) {
        return Single.create(new Single.OnSubscribe<Drawable>() {
            @Override
            public void call(SingleSubscriber<? super Drawable> subscriber) {
                try {
                    Drawable icon = AppUtils.getAppIcon(context, packageName);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onSuccess(icon);
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }


    public void attachHolder(AppViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A new load starts on every attach, since detachHolder cancels any load that was still
        // pending.
        holder.loadIcon();
    }

    public void detachHolder(AppViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels the load so a slow result cannot land on a row that is now off screen or being
        // reused.
        holder.recycle();
    }

    /**
     * Holds the row binding and at most one pending icon subscription.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        private AppListItemBinding binding;
        private Subscription subscription;

        AppViewHolder(AppListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        AppListItemBinding getBinding() {
            return binding;
        }

        void loadIcon() {
            // Cancelling first keeps a single load per holder, so an earlier result cannot
            // overwrite a later one.
            cancelLoad();
            // The icon is fetched on the IO scheduler, and setImageDrawable runs on the main
            // thread.
            subscription = loadAppIcon(binding.getItem().packageName, binding.getRoot().getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Drawable>() {
                        @Override
                        public void call(Drawable icon) {
                            binding.appIcon.setImageDrawable(icon);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed load keeps the placeholder icon.
                        }
                    });
        }

        private void cancelLoad() {
            if (subscription != null) {
                subscription.unsubscribe();
                // Clearing the field makes repeated calls, such as recycle after a finished load,
                // do nothing.
                subscription = null;
            }
        }

        void recycle() {
            cancelLoad();
        }
    }

    /**
     * Implemented by the screen that shows the popup; setPopupListener may leave it null.
     */
    public interface PopupListener {
		void showPopup();
	}
}
