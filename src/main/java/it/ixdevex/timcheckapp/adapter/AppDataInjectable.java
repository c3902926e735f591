/*
 * Feeds an ExpandableListView where each group is a string and its children are the ParcelableInfo
 * list at the same index in children. Group rows show a name and an icon, and child rows show a
 * key and a level icon. All of these are resolved by AppUtils from the injected StringHolder's
 * text. setData swaps both lists without triggering a refresh itself.
 */
package it.ixdevex.timcheckapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.ParcelableInfo;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.utils.AppUtils;

import java.util.List;

public class AppDataInjectable extends BaseExpandableListAdapter {

	/**
	 * Set by AppDataInjectableMembersInjector through the app component. Its value is passed to AppUtils for every
	 * label and icon.
	 */
	StringHolder holder;

	private List<String> groups;
	/**
	 * Indexed in parallel with groups: children.get(i) holds the rows under groups.get(i), so it
	 * needs an entry for every group index.
	 */
	private List<List<ParcelableInfo>> children;

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	public AppDataInjectable(List<String> permissions, List<List<ParcelableInfo>> permissionsInfo) {
		// The holder is injected before any view is built, since every getGroupView and
		// getChildView call reads holder.getText().
		TimCheckApp.getComponent().inject(this);
		this.groups = permissions;
		this.children = permissionsInfo;
	}

	public void setData(List<String> permissions, List<List<ParcelableInfo>> permissionsInfo) {
		this.groups = permissions;
		this.children = permissionsInfo;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, so child 2 of any group has id 2.
		return childPosition;
	}

	@SuppressLint("InflateParams")
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ParcelableInfo child = (ParcelableInfo) getChild(groupPosition, childPosition);

		// Rows are inflated only when no recycled view is offered; a reused view keeps its
		// children and only has its text and icon reset.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the layout params of the item's root view are not
			// applied.
			convertView = inflater.inflate(R.layout.single_perm_item, null);
		}

		TextView item = (TextView) convertView.findViewById(R.id.name);
		item.setText(child.getKey());

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		// The level icon comes from the holder text combined with the child's type.
		icon.setImageResource(AppUtils.getPermLevResourceId(convertView.getContext(), holder.getText(), child.getType()));

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// A null children list gives every group zero children. A non-null list shorter than
		// groups throws here instead.
		if (children != null) {
			return children.get(groupPosition).size();
		} else {
			return 0;
		}
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		if (groups != null) {
			return groups.size();
		} else {
			return 0;
		}
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String group = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.single_app_det_item, null);
		}

		TextView item = (TextView) convertView.findViewById(R.id.name);
		// The display name and the icon are both resolved from the holder text plus the raw group
		// string.
		item.setText(AppUtils.getGroupName(convertView.getContext(), holder.getText(), group));

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageResource(AppUtils.getImageResId(convertView.getContext(), holder.getText(), group));

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
