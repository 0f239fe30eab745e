package com.evrovia.reticleremote.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evrovia.reticleremote.AppController;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Rows of the home app list. Home entries often carry only an intent URI, so without a
 * package_name the running mark follows the package of the URI's component.
 */
public class HomeAppListItemAdapter extends AppListItemAdapter {

	public HomeAppListItemAdapter(Context context, int layoutResId,
			List<DeviceApplicationInfo> items, AppController appController) {
		super(context, layoutResId, items, appController);
	}

	/**
	 * Null when the item has neither a package nor a URI with a component, or the URI does not
	 * parse.
	 */
	@Override
	protected String getPackageName(DeviceApplicationInfo item) {
		// An explicit package wins over whatever the URI names.
		if (item.package_name != null)
			return item.package_name;
		if (item.intent_uri != null) {
			try {
				// Flags 0 reads the URI in the default form; a URI without a component gives no
				// package.
				ComponentName cn = Intent.parseUri(item.intent_uri, 0)
						.getComponent();
				if (cn != null)
					return cn.getPackageName();
			} catch (URISyntaxException e) {
				// A URI that does not parse is only logged and falls through to null, so the row
				// shows as not running.
				e.printStackTrace();
			}
		}
		return null;
	}
}
