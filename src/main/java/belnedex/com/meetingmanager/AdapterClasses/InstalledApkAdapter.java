/*
 * Backs a list of installed packages with one row per package, showing its icon, label and a
 * switch that adds or removes that package from a set kept in the "NotifyingApps" preferences. The
 * set is one string under "NotifyingAppsNames", built by joining bracketed package names, and each
 * switch click rewrites it and commits straight away. getView reads that string, together with the
 * static check array of per-position toggles, to set each row's switch. The array is sized once
 * from the list given to the constructor, so the list must not grow afterwards.
 */
package belnedex.com.meetingmanager.AdapterClasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import belnedex.com.meetingmanager.Helper.HolderForInstalledApps;
import belnedex.com.meetingmanager.R;

import java.util.List;

public class InstalledApkAdapter extends BaseAdapter {

    private class ViewHolder {
        TextView apkName;
        Switch enable;
    }

    /**
     * Static, so every adapter instance shares it; each constructor call replaces it with a new
     * all-false array, so positions always refer to the newest adapter's list.
     */
    static boolean check[];
    Activity context;
    List<PackageInfo> packageList;
    PackageManager packageManager;
    ListView listView;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public InstalledApkAdapter(Activity context, List<PackageInfo> packageList, PackageManager packageManager, ListView listView) {
        this.context = context;
        this.packageList = packageList;
        this.packageManager = packageManager;
        this.listView = listView;
        check = new boolean[packageList.size()];
        sharedPreferences = context.getSharedPreferences("NotifyingApps", Context.MODE_PRIVATE);
        // One editor is kept for the adapter's life and reused by every row's click listener.
        editor = sharedPreferences.edit();

    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int i) {
        return packageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused, so each row's
        // switch starts unchecked and gets a fresh listener.
        View mview = context.getLayoutInflater().inflate(R.layout.apk_listitem, null);
        final HolderForInstalledApps holder = new HolderForInstalledApps(mview);
        mview.setTag(holder);
        final PackageInfo packageInfo = (PackageInfo) getItem(position);
        Drawable icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
        String name = this.packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        // setCompoundDrawables draws the drawable at its own bounds, so they are set to 100 by 100
        // pixels first; without them the icon has zero size.
        icon.setBounds(0,0,100,100);
        holder.appname.setCompoundDrawables(icon,null,null,null);
        holder.appname.setCompoundDrawablePadding(15);
        holder.appname.setText(name);
        // The stored list holds each chosen package name in brackets, as AppNotification matches it.
        final String listedName = "[" + packageInfo.packageName + "]";
        holder.enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.enable.isChecked()){
                    // Each package name is appended in brackets, so "NotifyingAppsNames" is one
                    // string, for example "a.b" then "c.d" gives "[a.b][c.d]".
                    editor.putString("NotifyingAppsNames",sharedPreferences.getString("NotifyingAppsNames","").concat(listedName));
                    // check keeps this position's last choice, so the row shows checked again when
                    // it is rebuilt.
                    check[position]=true;
                }else{
                    // Removal deletes every occurrence of the bracketed package name from the
                    // stored string.
                    editor.putString("NotifyingAppsNames",sharedPreferences.getString("NotifyingAppsNames","").replace(listedName,""));
                    check[position]=false;
                }
                // commit writes synchronously, so the string is stored before onClick returns and
                // the next getView sees it.
                editor.commit();
            }
        });
        // A row is shown checked if it was toggled on in this session or its bracketed package
        // name is in the stored string.
        if(check[position] || sharedPreferences.getString("NotifyingAppsNames","").contains(listedName)){
            // setChecked does not fire the click listener set above, so restoring the state writes
            // nothing back to preferences.
            holder.enable.setChecked(true);
        }
        return mview;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

}
