package com.library.fable.legend.fablemessenger;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AppLauncher {
    /** Starts the package's launch intent, or says that it can't be opened. */
    public static void launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, "Can't open " + packageName, Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }
}
