/*
 * Shows the launcher apps in a list and lets the user mark which ones are selected, saving the
 * selection as Gson JSON under "apps_list2" in the "data_app" preferences. onCreate sets up the
 * preferences, a blocking progress dialog and the adapter, then starts LoadAppsTask. The task
 * removes saved entries whose packages are no longer installed and writes the list back. It then
 * sorts the launcher activities by label and publishes each one to the UI thread, where selected
 * apps are kept ahead of unselected ones. Each tap flips a row, updates NotificationService.apps
 * when that service is running, rebuilds selectedApps and saves it again.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallatix.torch.light.flashlight.flashalert.R;
import com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import ads.AdHelper;
import ads.AdManager;
import model.AppInfo;
import model.AppItem;
import adapter.AppListAdapter;

public class ManagerAppsActivity extends Activity {

    /**
     * Editor over appPrefs; both the tap handler and LoadAppsTask write "apps_list2" through it
     * and commit synchronously.
     */
    public SharedPreferences.Editor editor;
    /**
     * Backing list of the adapter, so mutating it and calling notifyDataSetChanged is what updates
     * the screen; rows are added by onProgressUpdate.
     */
    public ArrayList<AppInfo> installedApps = new ArrayList<>();
    public ListView listView;
    /**
     * Current selection as label/package pairs: replaced in doInBackground by the saved list, then
     * rebuilt from installedApps after every tap.
     */
    public ArrayList<AppItem> selectedApps = new ArrayList<>();
    public Dialog progressDialog;
    public AppListAdapter adapter;
    public TextView countText;
    /**
     * Static so LoadAppsTask reads it through the class; it is assigned in onCreate before the
     * task is started.
     */
    public static SharedPreferences appPrefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_apps);

        findViewById(R.id.ivUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            appPrefs = getSharedPreferences("data_app", Context.MODE_PRIVATE);
            editor = appPrefs.edit();
            progressDialog = new Dialog(ManagerAppsActivity.this);
            progressDialog.setContentView(R.layout.progress_layout);
            progressDialog.setCanceledOnTouchOutside(false);
            // Nor by the back key: a tap on a partly loaded list would save a partial selection.
            progressDialog.setCancelable(false);

            //set list view....
            countText = findViewById(R.id.tvCount);
            listView = findViewById(R.id.manage_app_listview);
            // The adapter holds installedApps itself rather than a copy made here, which is why
            // rows inserted later by the task show up.
            adapter = new AppListAdapter(this, installedApps);
            listView.setAdapter(adapter);

            //get list installed.....
            loadAppsTask = (LoadAppsTask) new LoadAppsTask().execute();

            //click item...
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Flip the tapped row; if the notification service is running, its live
                        // list is patched in place so the change takes effect without restarting
                        // it.
                        if (installedApps.get(position).selected) {
                            installedApps.get(position).selected = false;
                            if (NotificationService.running) {
                                AppInfo info = installedApps.get(position);
                                try {
                                    ArrayList<AppItem> serviceApps = NotificationService.apps;
                                    if (serviceApps != null) {
                                        serviceApps.remove(new AppItem(info.label, info.packageName));
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            installedApps.get(position).selected = true;
                            if (NotificationService.running) {
                                AppInfo info = installedApps.get(position);
                                try {
                                    ArrayList<AppItem> serviceApps = NotificationService.apps;
                                    if (serviceApps != null) {
                                        serviceApps.add(new AppItem(info.label, info.packageName));
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                        //get list app selected.....
                        selectedApps.clear();
                        // Rebuild the selection from the flags in list order instead of patching
                        // it, e.g. rows A(selected), B, C(selected) give [A, C].
                        for (AppInfo info : installedApps) {
                            if (info.selected) {
                                selectedApps.add(new AppItem(info.label, info.packageName));
                            }
                        }

                        updateCount(ManagerAppsActivity.this);

                        //save list app to preference......
                        String json;
                        // An empty selection is stored as an empty string rather than "[]", and
                        // the load path below treats both as an empty list.
                        if (!selectedApps.isEmpty()) {
                            json = new Gson().toJson(selectedApps);
                        } else {
                            json = "";
                        }
                        editor.putString("apps_list2", json);
                        editor.commit();
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

        new AdManager();

        AdHelper.loadNativeAd(this, (ViewGroup) findViewById(R.id.my_template), findViewById(R.id.tv_ad_loading), 2);
    }

    /**
     * Writes the selected count into the label, or blanks it at zero; the null checks skip the
     * update when the view or list has not been set.
     */
    public static void updateCount(ManagerAppsActivity managerAppsActivity) {
        TextView countView = managerAppsActivity.countText;
        ArrayList<AppItem> apps = managerAppsActivity.selectedApps;
        if (countView != null && apps != null) {
            if (apps.size() > 0) {
                countView.setText(apps.size() + "");
            } else {
                countView.setText("");
            }
        }

    }

    /**
     * Started from onCreate: onPreExecute shows the dialog, doInBackground prunes the saved
     * selection and streams launcher apps, onProgressUpdate inserts each row, and onPostExecute
     * dismisses the dialog.
     */
    public final class LoadAppsTask extends AsyncTask<Void, AppInfo, Void> {

        // This is Save data od pref will update data select of manager app ui........

        @Override
        public final Void doInBackground(Void... voids) {
            int found;
            try {
                // A missing key means nothing was saved yet; it is replaced with an empty JSON
                // array so the parse below yields an empty list.
                String string = ManagerAppsActivity.appPrefs.getString("apps_list2", null);
                ArrayList<?> emptyList = new ArrayList<>();
                if (string == null) {
                    string = new Gson().toJson(emptyList);
                }
                if (string != null) {
                    selectedApps = new Gson().fromJson(string, new AppListTypeToken().getType());
                    // Gson returns null for the empty string stored when nothing was selected, so
                    // fall back to an empty list.
                    if (selectedApps == null) {
                        selectedApps = new ArrayList<>();
                    }
                    // Iterate over a copy so entries can be removed from selectedApps without a
                    // ConcurrentModificationException.
                    ArrayList savedCopy = new ArrayList();
                    savedCopy.addAll(selectedApps);
                    PackageManager packageManager = getPackageManager();
                    Iterator iter = savedCopy.iterator();
                    while (true) {
                        if (iter.hasNext()) {
                            AppItem item = (AppItem) iter.next();
                            Log.e("flashflash", item.packageName);
                            try {
                                // Probe whether the saved package is still installed;
                                // NameNotFoundException means it is gone and the entry is dropped,
                                // e.g. saved [A, B] with B uninstalled leaves [A].
                                packageManager.getPackageInfo(item.packageName, PackageManager.GET_ACTIVITIES);
                                found = 1;
                            } catch (PackageManager.NameNotFoundException notFound) {
                                notFound.printStackTrace();
                                found = 0;
                            }
                            if (found == 0) {
                                selectedApps.remove(item);
                            }
                        } else {
                            // When the loop ends, write the pruned list back so removed packages
                            // do not come back on the next load.
                            if (!selectedApps.isEmpty()) {
                                editor.putString("apps_list2", new Gson().toJson(selectedApps));
                            } else {
                                editor.putString("apps_list2", "");
                            }

                            // save data to preference, then get data to show subscreen...
                            editor.commit();

                            // below, save data to data installedApps....
                            break;
                        }
                    }
                }

                // Only activities answering MAIN with LAUNCHER are listed, so an app with no
                // launcher entry is not offered, and one with two launcher activities appears
                // twice.
                PackageManager launcherPackageManager = getApplicationContext().getPackageManager();
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                ArrayList<ResolveInfo> launcherApps = (ArrayList<ResolveInfo>) getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                // Sorting by label before publishing keeps the appended unselected rows, and the
                // selected rows inserted above them, in alphabetical order.
                Collections.sort(launcherApps, new PackageLabelComparator(launcherPackageManager));
                installedApps.clear();
                Iterator<ResolveInfo> iterator = launcherApps.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = iterator.next();
                    AppInfo appInfo = new AppInfo();
                    appInfo.label = resolveInfo.loadLabel(launcherPackageManager).toString();
                    appInfo.packageName = resolveInfo.activityInfo.packageName;
                    appInfo.icon = resolveInfo.loadIcon(launcherPackageManager);
                    // Each app goes to onProgressUpdate on the UI thread, which decides where it
                    // is inserted into installedApps.
                    publishProgress(appInfo);
                }
            } catch (Exception e) {
                Log.e("ManagerAppsActivity", e.getMessage());
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Because the dialog cannot be cancelled, the list cannot be tapped until
            // onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) { }

        }

        @Override
        public final void onProgressUpdate(AppInfo... values) {
            super.onProgressUpdate(values);

            try {
                AppInfo info = values[0];
                // Refresh the count on each update, since selectedApps was replaced by the
                // background load.
                updateCount(ManagerAppsActivity.this);
                //if the app selected or not...
                if (selectedApps.contains(new AppItem(info.label, info.packageName))) {
                    info.selected = true;
                    if (installedApps.isEmpty()) {
                        installedApps.add(0, info);
                    } else {
                        // The scan reads a copy and stops at the first insert, so adding to
                        // installedApps does not disturb the loop.
                        ArrayList<AppInfo> temp = new ArrayList<>();
                        temp.addAll(installedApps);
                        int i;
                        for (i = 0; i < temp.size(); i++) {
                            if (!temp.get(i).selected) {
                                installedApps.add(i, info);
                                break;
                            }
                        }

                        // The loop found no unselected row, meaning every existing row is
                        // selected, so the new row goes at the end.
                        if (i == temp.size()) {
                            installedApps.add(info);
                        }
                    }
                } else {
                    installedApps.add(info);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {}
        }

    }

    /**
     * Kept so onDestroy can cancel the load.
     */
    public LoadAppsTask loadAppsTask;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismissing prevents a leaked dialog window if the activity closes mid-load;
        // cancel(false) lets doInBackground finish, but onProgressUpdate and onPostExecute no
        // longer run.
        progressDialog.dismiss();
        loadAppsTask.cancel(false);
    }
}
