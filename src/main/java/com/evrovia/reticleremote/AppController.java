/*
 * Drives the app-launcher panel with three tabs, home, all and recent apps, each a ListView that
 * the constructor wires to its tab button and to item clicks. The host feeds in JSON strings
 * through the handle methods, which rebuild a backing list, the home list or the set of running
 * packages and then refresh the adapters. Taps and long presses become comma-separated,
 * newline-terminated command lines sent through the ActivityCallback, followed by a return to the
 * touchpad or a stop of media players. The recent list holds at most five entries, with the first
 * entry dropped as new launches are appended at the end.
 */
package com.evrovia.reticleremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrovia.reticleremote.data.ActiveAppList;
import com.evrovia.reticleremote.data.AppListItemAdapter;
import com.evrovia.reticleremote.data.CurrentLaunchedApp;
import com.evrovia.reticleremote.data.DeviceApplicationInfo;
import com.evrovia.reticleremote.data.HomeAppList;
import com.evrovia.reticleremote.data.HomeAppListItemAdapter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class AppController {

	private enum APP_STATE {

		HOME,

		ALL_APP,

		RECENT;

	}

	/**
	 * Joins a command name to its arguments in every outgoing command line, for example
	 * LAUNCH_APPLICATION, a comma, the package name and a newline.
	 */
	public static final String SEPARATOR = ",";

	// for the current status of the activity
	private APP_STATE mAppState = APP_STATE.HOME;

	// for Adapters & Lists
	private AppListItemAdapter mAllAppAdapter;
	private AppListItemAdapter mRecentAppAdapter;
	public HomeAppList mHomeAppList;

	// for App commands
	private static final String CMMD_LAUNCH_APPLICATION = "LAUNCH_APPLICATION";
	private static final String CMMD_LAUNCH_HOME_APPLICATION = "LAUNCH_HOME_APPLICATION";
	private static final String CMMD_STOP_APPLICATION = "STOP_APPLICATION";
	/**
	 * Numeric app types appended as the last field of a STOP_APPLICATION command: 2 for the video
	 * player package, 1 for the music package and 0 for anything else.
	 */
	private static final int APP_TYPE_OTHERS = 0;
	private static final int APP_TYPE_MUSIC_PLAYER = 1;
	private static final int APP_TYPE_VIDEO_PLAYER = 2;
	private static final String PREFIX_CURRENT_PACKAGE = "currentPackage";
	private static final String PREFIX_PREVIOUS_PACKAGE = "previousPackage";

	// for the constants
	private static final int MAX_RECENT_APP = 5;
	/**
	 * A regular expression for a literal double bar, because a bare bar in String.split would mean
	 * alternation; "Name||package" splits into two parts.
	 */
	private static final String DELIMITER = "\\|\\|";

	// for GUI Widgets
	private static final int HOME_APP_BTN_RES_ID = R.id.btn_home_apps;
	private static final int ALL_APP_BTN_RES_ID = R.id.btn_all_apps;
	private static final int RECENT_APP_BTN_RES_ID = R.id.btn_recent_apps;
	private static final int HOME_APP_LISTVIEW_RES_ID = R.id.home_app_listview;
	private static final int ALL_APP_LISTVIEW_RES_ID = R.id.all_app_listview;
	private static final int RECENT_APP_LISTVIEW_RES_ID = R.id.recent_app_listview;

	// other definition
	public final ArrayList<DeviceApplicationInfo> mAllAppList = new ArrayList<DeviceApplicationInfo>();
	public final ArrayList<DeviceApplicationInfo> mRecentAppList = new ArrayList<DeviceApplicationInfo>();
	/**
	 * Package names currently reported as running; only the keys matter, the values are
	 * placeholders, and isAppRunning checks membership.
	 */
	private Hashtable<String, String> mActiveAppList = new Hashtable<String, String>();

	private Context mContext;
	private ActivityCallback mCallback;
	private Activity mActivity;

	private Button mHomeAppBtn;
	private Button mAllAppBtn;
	private Button mRecentAppBtn;

	private ListView mHomeListView;
	private ListView mAllListView;
	private ListView mRecentListView;

	/**
	 * Requires the activity's layout to contain all three tab buttons and all three list views,
	 * since each is used without a null check. The home tab starts highlighted in orange.
	 */
	public AppController(final ActivityCallback pCallback, Context pContext,
			final Activity pActivity) {

		mContext = pContext;
		mCallback = pCallback;
		mAppState = APP_STATE.HOME;
		mActivity = pActivity;

		mHomeAppBtn = (Button) pActivity
				.findViewById(HOME_APP_BTN_RES_ID);
		mHomeAppBtn.setTextColor(mContext.getResources().getColor(
				R.color.odg_orange));
		// Each tab listener shows its own list, hides the other two and colours its button orange
		// and the rest white. These listeners read views assigned further down; that works because
		// clicks can only arrive after the constructor has finished.
		mHomeAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				mAppState = APP_STATE.HOME;
				mAllListView.setVisibility(View.GONE);
				mRecentListView.setVisibility(View.GONE);
				mHomeListView.setVisibility(View.VISIBLE);

				mHomeAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.odg_orange));
				mAllAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.white));
				mRecentAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.white));
			}
		});

		mAllAppBtn = (Button) pActivity.findViewById(ALL_APP_BTN_RES_ID);
		mAllAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				mAppState = APP_STATE.ALL_APP;
				mHomeListView.setVisibility(View.GONE);
				mRecentListView.setVisibility(View.GONE);
				mAllListView.setVisibility(View.VISIBLE);

				mHomeAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.white));
				mAllAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.odg_orange));
				mRecentAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.white));
			}
		});

		mRecentAppBtn = (Button) pActivity.findViewById(RECENT_APP_BTN_RES_ID);
		mRecentAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				mAppState = APP_STATE.RECENT;
				mHomeListView.setVisibility(View.GONE);
				mAllListView.setVisibility(View.GONE);
				mRecentListView.setVisibility(View.VISIBLE);

				mHomeAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.white));
				mAllAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.white));
				mRecentAppBtn.setTextColor(mContext.getResources().getColor(
						R.color.odg_orange));

				// send requesting message
				mCallback.getRecentApps();
			}
		});

		mHomeListView = (ListView) pActivity
				.findViewById(HOME_APP_LISTVIEW_RES_ID);
		// A tap on a home entry launches it by intent URI, while taps on the all and recent lists
		// go through onClick, where only the all list adds entries that carry a package name to
		// the recent list.
		mHomeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				onHomeLaunchClick(position, mHomeListView);

			}
		});

		// Every list's long press opens the force-stop flow; returning true consumes the event so
		// the item click does not fire as well.
		mHomeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int pos, long id) {

						forceStop(pos, mHomeListView);
						return true;
					}
				});

		mAllListView = (ListView) pActivity
				.findViewById(ALL_APP_LISTVIEW_RES_ID);

		mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				onClick(position, mAllListView, true);
			}
		});

		mAllListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {

				forceStop(pos, mAllListView);
				return true;
			}
		});

		mRecentListView = (ListView) pActivity
				.findViewById(RECENT_APP_LISTVIEW_RES_ID);
		mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				onClick(position, mRecentListView, false);

			}
		});

		mRecentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {

				forceStop(pos, mRecentListView);
				return true;
			}
		});

	}

	/**
	 * Case-insensitive match on the one package treated as the video player; null gives false.
	 */
	private boolean isVideoPlayerFound(String pkgName) {

		return pkgName != null && pkgName
				.equalsIgnoreCase("com.evrovia.videoplayer");
	}

	private boolean isMusicPlayerFound(String pkgName) {

		return pkgName != null && pkgName
				.equalsIgnoreCase("com.odg.music");
	}

	/**
	 * Skips the dialog when the entry is known not to be running, judged by its package name or by
	 * the package of the component parsed from its intent URI. An unparsable URI or a null entry
	 * still shows the dialog, and confirming a null entry only dismisses it.
	 */
	private void forceStop(int position, ListView list) {

		final DeviceApplicationInfo item = (DeviceApplicationInfo) list
				.getAdapter().getItem(position);

		if (item != null) {
			if (item.package_name != null) {
				if (!isAppRunning(item.package_name))
					return;
			}
			if (item.intent_uri != null) {
				ComponentName cn = null;
				try {
					Intent intent = Intent.parseUri(item.intent_uri, 0);
					cn = intent.getComponent();

					if (cn != null && cn.getPackageName() != null
							&& !isAppRunning(cn.getPackageName()))
						return;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			}
		}

		AlertDialog.Builder alert;

		alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("Notice:");
		alert.setMessage("Are you sure to force stop the application?");

		alert.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// On confirm the package name takes precedence over the intent URI. For
						// the video player package the line is STOP_APPLICATION, the package and
						// 2, comma-joined with a trailing newline. After sending, media players
						// are stopped, the package leaves the running set and all lists redraw.
						if (item != null) {
							if (item.package_name != null) {
								int appType = APP_TYPE_OTHERS;
								if (isVideoPlayerFound(item.package_name))
									appType = APP_TYPE_VIDEO_PLAYER;
								else if (isMusicPlayerFound(item.package_name))
									appType = APP_TYPE_MUSIC_PLAYER;

								String command = CMMD_STOP_APPLICATION
										+ SEPARATOR + item.package_name
										+ SEPARATOR + appType + "\n";
								mCallback.sendData(command);

								mCallback.forceStopMediaPlayers();

								mActiveAppList.remove(item.package_name);
								refresh();

							} else if (item.intent_uri != null) {
								ComponentName cn = null;
								try {
									Intent intent = Intent.parseUri(
											item.intent_uri, 0);
									cn = intent.getComponent();

									if (cn != null
											&& cn.getPackageName() != null) {
										int appType = APP_TYPE_OTHERS;
										if (isVideoPlayerFound(cn
												.getPackageName()))
											appType = APP_TYPE_VIDEO_PLAYER;
										else if (isMusicPlayerFound(cn
												.getPackageName()))
											appType = APP_TYPE_MUSIC_PLAYER;

										String command = CMMD_STOP_APPLICATION
												+ SEPARATOR + cn.getPackageName()
												+ SEPARATOR + appType + "\n";
										mCallback.sendData(command);

										mCallback.forceStopMediaPlayers();

										mActiveAppList.remove(cn.getPackageName());
										refresh();
									}
								} catch (URISyntaxException e) {
									e.printStackTrace();
								}

							}
						}

						dialog.dismiss();
					}
				});
		alert.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		alert.show();

	}

	/**
	 * Redraws all three lists after the active set changes. Each adapter may still be absent
	 * before its first list arrives (the recent one until the recent tab opens or an app launches).
	 */
	private void refresh() {

		AppListItemAdapter adapter = (AppListItemAdapter) mRecentListView
				.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		adapter = (AppListItemAdapter) mAllListView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		HomeAppListItemAdapter homeAdapter = (HomeAppListItemAdapter) mHomeListView
				.getAdapter();
		if (homeAdapter != null)
			homeAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike onClick, this appends a copy of the tapped entry to the recent list without checking
	 * for duplicates, then rebuilds the recent adapter and returns to the touchpad.
	 */
	private void onHomeLaunchClick(int position, ListView list) {

		DeviceApplicationInfo item = (DeviceApplicationInfo) list
				.getAdapter().getItem(position);
		if (item != null) {
			// send the command about launching the app related to This URI
			String command = CMMD_LAUNCH_HOME_APPLICATION + SEPARATOR
					+ item.intent_uri + "\n";
			mCallback.sendData(command);

			// update the recent app list
			int size = mRecentAppList.size();
			// Keeps the list at MAX_RECENT_APP entries: with five entries A,B,C,D,E, moveToTop
			// yields B,C,D,E,E, removing the last gives B,C,D,E and the append makes B,C,D,E,F.
			if (size >= MAX_RECENT_APP) {
				moveToTop();
				mRecentAppList.remove(size - 1);
			}

			DeviceApplicationInfo newRecentApp = new DeviceApplicationInfo(item);
			mRecentAppList.add(newRecentApp);
			populateListView(false, null);

			// back to the Touch Pad
			mCallback.returnToTouchpad();
		}
	}

	/**
	 * Adds the tapped app to the recent list before launching. Entries with a package name are
	 * added only from the all list and only if no recent entry has that package, ignoring case.
	 * Entries without one are added from either list unless the same intent URI is already there.
	 */
	private void onClick(int position, ListView list, boolean isAllApp) {

		DeviceApplicationInfo app = (DeviceApplicationInfo) list
				.getAdapter().getItem(position);
		if (app != null && mCallback != null) {

			// update recentAppList
			if (app.package_name != null) {
				if (isAllApp && !isFound(app.package_name)) {
					int size = mRecentAppList.size();
					if (size >= MAX_RECENT_APP) {
						moveToTop();
						mRecentAppList.remove(size - 1);
					}

					DeviceApplicationInfo newRecentApp = new DeviceApplicationInfo(
							app);
					mRecentAppList.add(newRecentApp);
					populateListView(false, null);
				}
			} else {
				if (!isUriFound(app.intent_uri)) {
					int size = mRecentAppList.size();
					if (size >= MAX_RECENT_APP) {
						moveToTop();
						mRecentAppList.remove(size - 1);
					}

					DeviceApplicationInfo newRecentApp = new DeviceApplicationInfo(
							app);
					mRecentAppList.add(newRecentApp);
					populateListView(false, null);
				}
			}

			// A package name launches with LAUNCH_APPLICATION, otherwise the intent URI goes out
			// as LAUNCH_HOME_APPLICATION; with neither, nothing is sent and the view does not
			// return to the touchpad.
			String command = null;
			if (app.package_name != null)
				command = CMMD_LAUNCH_APPLICATION + SEPARATOR
						+ app.package_name + "\n";
			else if (app.intent_uri != null)
				command = CMMD_LAUNCH_HOME_APPLICATION + SEPARATOR
						+ app.intent_uri + "\n";
			if (command != null) {
				mCallback.sendData(command);

				// back to the Touch Pad
				mCallback.returnToTouchpad();
			}
		}
	}

	/**
	 * Case-insensitive search of the recent list by package name; null entries and entries without
	 * a package never match.
	 */
	private boolean isFound(String pName) {

		int size = mRecentAppList.size();
		boolean found = false;

		for (int i = 0; i < size; i++) {
			DeviceApplicationInfo app = mRecentAppList.get(i);
			if (app != null && app.package_name != null
					&& app.package_name.equalsIgnoreCase(pName)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * The same search keyed on intent URI; a null argument never matches because
	 * equalsIgnoreCase(null) is false.
	 */
	private boolean isUriFound(String uri) {

		int size = mRecentAppList.size();
		boolean found = false;

		for (int i = 0; i < size; i++) {
			DeviceApplicationInfo app = mRecentAppList.get(i);
			if (app != null && app.intent_uri != null
					&& app.intent_uri.equalsIgnoreCase(uri)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Copies each entry's name, package and intent URI from the next one, so entry i takes i+1's
	 * values and the last two end up equal.
	 */
	private void moveToTop() {

		// Fields are copied rather than objects moved, so each slot keeps its object and only the
		// values shift; callers remove the duplicated last slot afterwards.
		int size = mRecentAppList.size();
		for (int i = 0; i < size - 1; i++) {
			DeviceApplicationInfo app1 = mRecentAppList.get(i);
			DeviceApplicationInfo app2 = mRecentAppList.get(i + 1);
			app1.app_name = app2.app_name;
			app1.package_name = app2.package_name;
			app1.intent_uri = app2.intent_uri;
		}
	}

	/**
	 * Returns null for null input, otherwise the parts around each double bar.
	 */
	private String[] splitAppInfo(String info) {
		return (info == null ? null : info.split(DELIMITER));
	}

	/**
	 * Parses the launcher's home list from JSON; if that gives nothing or no application list, the
	 * current home adapter stays as it was. The new adapter gets its own copy of the list.
	 */
	public void handleLauncherHomeAppList(String data) {

		mHomeAppList = HomeAppList.fromJson(data);
		TheApplication.DEBUGLOG(" ==== HOME Screen app List: " + data);
		if (mHomeAppList == null
				|| mHomeAppList.applicationList == null)
			return;

		HomeAppListItemAdapter adapter = new HomeAppListItemAdapter(
				mContext, R.layout.app_item, new ArrayList<>(
						mHomeAppList.applicationList), this);
		if (adapter != null) {
			mHomeListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			TheApplication.setListViewHeightBasedOnChildren(mHomeListView);
		}

	}

	/**
	 * Zero until a home list has been applied.
	 */
	public int getHomeAppListAdapterCounter() {
		ListAdapter adapter = mHomeListView.getAdapter();
		return (adapter != null ? adapter.getCount() : 0);
	}

	/**
	 * Moves the running mark from the previous package to the current one; both must be present or
	 * nothing changes, and any exception is silently ignored.
	 */
	public void handleCurrentLaunchedApp(String data) {
		if (data == null)
			return;

		try {
			CurrentLaunchedApp apps = CurrentLaunchedApp.fromJson(data);
			if (apps.currentPackage == null || apps.previousPackage == null)
				return;

			mActiveAppList.remove(apps.previousPackage);
			mActiveAppList.put(apps.currentPackage, " ");

			refresh();
		} catch (Exception e) {
		}
	}

	public void handleActiveApplicationList(String data,
			final PadActivity activity) {
		if (data == null)
			return;

		// Replaces the whole running set with the reported package names; a null result leaves the
		// set empty.
		ActiveAppList[] list = ActiveAppList.fromJson(data);
		mActiveAppList.clear();
		if (list != null) {
			for (ActiveAppList app : list) {
				mActiveAppList.put(app.packageName, "");
			}
		}

		refresh();
	}

	/**
	 * Rebuilds either the all list or the recent list from a JSON array of strings with
	 * double-bar-separated parts. The first two parts become an entry, and strings with fewer than
	 * two parts are skipped.
	 */
	public void handleApplicationList(String data, boolean isAllApp,
			final PadActivity activity) {

		if (data == null)
			return;

		// The list is cleared before parsing, so malformed JSON leaves it empty or partly filled,
		// and the list view is still rebuilt from it below.
		if (isAllApp)
			mAllAppList.clear();
		else
			mRecentAppList.clear();

		JSONArray jsonArray = null;

		try {
			jsonArray = new JSONArray(data);
			if (jsonArray != null) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {

					String[] appInfo = splitAppInfo((jsonArray.get(i))
							.toString());

					if (appInfo != null && appInfo.length > 1) {
						DeviceApplicationInfo dInfo = new DeviceApplicationInfo(
								appInfo[0], appInfo[1], null);
						TheApplication.DEBUGLOG(" TTTTTTTTTTTTTTTTTTT  app list:  "
								+ dInfo.app_name + "    " + dInfo.package_name);

						if (isAllApp)
							mAllAppList.add(dInfo);
						else {
							// The cap counts positions in the array, skipped entries included:
							// with seven entries of which the third is malformed, indices 0, 1, 3
							// and 4 are kept and only four recent apps result.
							if (i >= MAX_RECENT_APP)
								break;
							mRecentAppList.add(dInfo);
						}
					}
				}
			}

			// The recent list is reversed from its received order, and the all list is sorted by
			// app name in String's case-sensitive natural order.
			if (!isAllApp)
				Collections.reverse(mRecentAppList);
			else
				Collections.sort(mAllAppList,
						new Comparator<DeviceApplicationInfo>() {
							@Override
							public int compare(DeviceApplicationInfo app1,
									DeviceApplicationInfo app2) {
								return app1.app_name.compareTo(app2.app_name);
							}
						});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		populateListView(isAllApp, activity);
	}

	/**
	 * Always builds a new adapter over the shared backing list and installs it, so the list view
	 * reflects whatever the list holds now.
	 */
	private void populateListView(boolean isAllApp, final PadActivity activity) {

		ListView listView = null;
		AppListItemAdapter adapter = null;
		if (isAllApp) {
			listView = mAllListView;
			adapter = new AppListItemAdapter(mContext, R.layout.app_item,
					mAllAppList, this);
		} else {
			listView = mRecentListView;
			adapter = new AppListItemAdapter(mContext, R.layout.app_item,
					mRecentAppList, this);
		}

		if (adapter != null) {
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			TheApplication.setListViewHeightBasedOnChildren(listView);
		}
	}

	/**
	 * Returns false for a null package name; otherwise reports whether the running set has it as a
	 * key.
	 */
	public boolean isAppRunning(String packageName) {
		boolean isRunning = false;
		if (mActiveAppList != null && packageName != null) {
			synchronized (mActiveAppList) {
				isRunning = mActiveAppList.containsKey(packageName);
			}
		}

		return isRunning;
	}

}
