/*
 * Lists AppInfo entries as rows showing the app name and icon, and starts a fresh icon load on a
 * new thread for each getView call. The result reaches the main thread inside a DrawableHolder
 * that refers to the ImageView only weakly. A reused row first cancels its previous load and
 * resets the placeholder, so an older app's icon cannot land on it. setItems swaps the list and
 * asks the ListView to redraw.
 */
package it.ixdevex.timcheckapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.bean.AppInfo;
import it.ixdevex.timcheckapp.bean.DrawableHolder;
import it.ixdevex.timcheckapp.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PermissionAppAdapter extends BaseAdapter {
	
	private ArrayList<AppInfo> apps;
	/**
	 * Reassigned each time a new row is inflated; getView does not read it otherwise.
	 */
	private LayoutInflater inflater;
	
	public PermissionAppAdapter(ArrayList<AppInfo> appDataInfo){
		this.apps = appDataInfo;
	}
	
	@Override
	public int getCount() {
		
		if (apps != null)
			return apps.size();
		
		return 0;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public Object getItem(int position) {

		return apps.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Context context = parent.getContext();
		PermAppViewHolder holder;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			// Inflated with a null root, so the item root's layout params are not applied.
			convertView = inflater.inflate(R.layout.perm_app_using_item, null);
			holder = new PermAppViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// The holder travels with the view as its tag, so a reused view brings its widgets and
			// its last subscription back.
			convertView.setTag(holder);
		} else {
			holder = (PermAppViewHolder) convertView.getTag();
			// Every stored holder got a subscription on its first getView, so this is non-null.
			// Unsubscribing stops the earlier load from setting its drawable on this reused
			// ImageView.
			holder.subscription.unsubscribe();
			holder.icon.setImageResource(R.drawable.icon_placeholder_shape);
		}
		holder.name.setText(apps.get(position).name);
		holder.subscription = loadIconObservable(holder.icon, apps.get(position).packageName, context)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<DrawableHolder>() {
					@Override
					public void call(DrawableHolder drawableHolder) {
						// The weak reference may already be cleared if the ImageView was
						// collected, and then the drawable is dropped.
						if (drawableHolder.getReference() != null) {
                            ImageView holderImageView = (ImageView) drawableHolder.getReference().get();
                            if (holderImageView != null)
							    holderImageView.setImageDrawable(drawableHolder.getDrawable());
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// A failed load keeps the placeholder icon.
					}
				});
		return convertView;
	}
	
	/**
	 * notifyDataSetChanged makes the ListView call getView again for its visible rows, each of
	 * which starts a new icon load.
	 */
	public void setItems(ArrayList<AppInfo> appDataInfoList) {
		this.apps = appDataInfoList;
		notifyDataSetChanged();
	}

    /**
     * Emits one DrawableHolder and then completes. The ImageView is held only through a
     * WeakReference, so the pending result does not keep the view reachable.
     */
    private static Observable<DrawableHolder> loadIconObservable(final ImageView icon, final String packageName, final Context context) {
        return Observable.create(new Observable.OnSubscribe<DrawableHolder>() {
            @Override
            public void call(Subscriber<? super DrawableHolder> subscriber) {
                try {
                    WeakReference<ImageView> reference = new WeakReference<>(icon);
                    Drawable drawable = AppUtils.getAppIcon(context, packageName);
                    DrawableHolder drawableHolder = new DrawableHolder();
                    drawableHolder.setReference(reference);
                    drawableHolder.setDrawable(drawable);
                    subscriber.onNext(drawableHolder);
                    subscriber.onCompleted();
                    if (!subscriber.isUnsubscribed())
                        subscriber.unsubscribe();
                } catch (Exception e) {
                    // Any exception from getAppIcon reaches the subscriber's error action, which
                    // leaves the placeholder in place.
                    subscriber.onError(e);
                    if (!subscriber.isUnsubscribed())
                        subscriber.unsubscribe();
                }
            }
        });
    }

    /**
     * Cached per row through setTag: its widgets plus the subscription of the icon load last
     * started for it.
     */
    private class PermAppViewHolder {
		ImageView icon;
		TextView name;
		Subscription subscription;
	}
}
