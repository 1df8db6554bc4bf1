/*
 * Binds a list of AppInfo to rows of layout item_app, one row per entry, each showing the icon,
 * the label and a check or uncheck mark taken from the entry's selected flag. The constructor
 * keeps the list reference it was given, so later changes to that list show up once the view asks
 * for rows again.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallatix.torch.light.flashlight.flashalert.R;

import java.util.ArrayList;

import model.AppInfo;

/**
 * Rows of the manage-apps list: icon, label and whether the app is picked.
 */
public final class AppListAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<AppInfo> apps;

    public AppListAdapter(Activity activity, ArrayList<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the order of the list
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one; otherwise it inflates a new row with
        // attachToRoot false, because the parent view adds the row itself.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_app, parent, false);
        AppInfo app = apps.get(position);
        ((ImageView) row.findViewById(R.id.ivIcon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.tvName)).setText(app.label);
        ((ImageView) row.findViewById(R.id.ivCheck)).setImageResource(app.selected ? R.drawable.ic_check : R.drawable.ic_uncheck);
        return row;
    }
}
