package unnamed;

import android.content.pm.PackageManager;

import com.library.fable.legend.fablemessenger.App;

public class AppVersion {
    /** This app's version name. */
    public static String getVersionName() {
        return getVersionName(App.appContext.getPackageName());
    }

    /** That package's version name, or "" when it isn't installed. */
    public static String getVersionName(String packageName) {
        try {
            return App.appContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
