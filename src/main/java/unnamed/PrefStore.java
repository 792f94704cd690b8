package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.fable.legend.fablemessenger.App;

import java.util.HashSet;
import java.util.Set;

/**
 * A named SharedPreferences file of App.appContext. The file is looked up on each call, so static
 * instances may be made before the application starts.
 */
public class PrefStore {
    private final String name;

    public PrefStore(String name) {
        this.name = name;
    }

    public SharedPreferences getPreferences() {
        return App.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getPreferences().getStringSet(key, defaultValue);
    }

    public void putStringSet(String key, Set<String> value) {
        // A copy, since SharedPreferences must not share a set that its caller may change.
        getPreferences().edit().putStringSet(key, new HashSet<>(value)).apply();
    }
}
