package com.evrovia.reticleremote.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrovia.reticleremote.AppController;
import com.evrovia.reticleremote.R;

import java.util.List;

/**
 * Rows of the all and recent app lists: the app's name, and the running mark when the glasses
 * report the app's package as active. The adapter shows the given list itself, so edits to it
 * show after notifyDataSetChanged.
 */
public class AppListItemAdapter extends ArrayAdapter<DeviceApplicationInfo> {

	private int mLayoutResId;
	private AppController mAppController;

	public AppListItemAdapter(Context context, int layoutResId,
			List<DeviceApplicationInfo> items, AppController appController) {
		super(context, layoutResId, items);
		mLayoutResId = layoutResId;
		mAppController = appController;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; the name and the running mark are both set below, so nothing
		// from its last item stays.
		View row = convertView;
		if (row == null) {
			// attachToRoot is false because the list adds the row itself; parent only supplies the
			// layout params.
			row = LayoutInflater.from(getContext()).inflate(mLayoutResId,
					parent, false);
		}

		DeviceApplicationInfo item = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.appName);
		name.setText(item.app_name);

		// Asked at every bind, so a change in running apps shows only after the next
		// notifyDataSetChanged.
		boolean isRunning = mAppController.isAppRunning(getPackageName(item));
		// GONE rather than INVISIBLE, so a row without the mark keeps no room for it.
		row.findViewById(R.id.activeIcon).setVisibility(
				isRunning ? View.VISIBLE : View.GONE);

		return row;
	}

	/**
	 * The package whose running state the row shows; may be null, which counts as not running.
	 */
	protected String getPackageName(DeviceApplicationInfo item) {
		return item.package_name;
	}
}
