/*
 * Looks up a row view's enable switch and app-name text once, keeping both as public fields for
 * callers to update.
 */
package belnedex.com.meetingmanager.Helper;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import belnedex.com.meetingmanager.R;

public class HolderForInstalledApps {
    public Switch enable;
    public TextView appname;
    public HolderForInstalledApps(View row) {
        enable = row.findViewById(R.id.enable);
        appname= row.findViewById(R.id.appname);
    }

}
