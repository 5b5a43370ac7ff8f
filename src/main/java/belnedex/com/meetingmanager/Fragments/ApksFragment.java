/*
 * Fills a list with the installed packages that lack the system flag, each row handled by
 * InstalledApkAdapter so the user can switch apps on or off. Packages are fetched with their
 * permissions, filtered through isSystemPackage, and the filtered list is handed to the adapter
 * together with the package manager used to load icons and labels.
 */
package belnedex.com.meetingmanager.Fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import belnedex.com.meetingmanager.AdapterClasses.InstalledApkAdapter;
import belnedex.com.meetingmanager.R;

import java.util.ArrayList;
import java.util.List;

public class ApksFragment extends Fragment {

    View view;
    ListView listView;
    private PackageManager packageManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_apk, container, false);
        listView = view.findViewById(R.id.list1);
        packageManager = getContext().getPackageManager();
        final List<PackageInfo> packageList;
        // GET_PERMISSIONS makes each PackageInfo include the permissions the package requests.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        List<PackageInfo> userPackageList = new ArrayList<>();
        for (PackageInfo pi : packageList) {
            // A package is skipped when FLAG_SYSTEM is set in its application flags.
            if (!isSystemPackage(pi))
                userPackageList.add(pi);
        }
        String[] appname = new String[userPackageList.size()];
        for (int i = 0; i < userPackageList.size(); i++) {
            appname[i] = userPackageList.get(i).toString();
        }
        // The activity is passed because the adapter inflates rows with its layout inflater and
        // opens the "NotifyingApps" preferences from it.
        listView.setAdapter(new InstalledApkAdapter(getActivity(), userPackageList, packageManager,listView));


        return view;
    }


    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
