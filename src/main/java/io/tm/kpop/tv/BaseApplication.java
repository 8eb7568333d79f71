/*
 * Builds the app-wide preference, database and string helpers when the process starts and keeps
 * them for screens and dialogs to fetch through the getters. It also starts a single read of the
 * remote ad entries into a list it owns. That list fills in later, so a caller that reads it early
 * sees it empty, and later sees the same object filled.
 */
package io.tm.kpop.tv;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.tm.kpop.tv.common.DBController;
import io.tm.kpop.tv.common.SPController;
import io.tm.kpop.tv.data.AdInfoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the app-wide preferences, database and resources, and the in-house ad items that it loads
 * once from the remote database's ad_info/KPOP_TV.
 */
public class BaseApplication extends Application {

    private SPController sp;
    private DBController db;
    private ResourceWrapper r;
    /**
     * Handed out by reference from getAdInfoItems, so callers see it change when the remote read
     * arrives.
     */
    private final ArrayList<AdInfoItem> adInfoItems = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sp = new SPController(this);
        db = new DBController(this);
        r = new ResourceWrapper(this);
        // Runs after the helpers exist; the call only registers a one-shot listener and returns at
        // once.
        loadAdInfoItems();
    }

    private void loadAdInfoItems() {
        FirebaseDatabase.getInstance().getReference().child("ad_info").child("KPOP_TV")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        Object value = snapshot.getValue();
                        // Entries come as a list, or as a map when pushed under generated keys.
                        Collection<?> entries = value instanceof Map ? ((Map<?, ?>) value).values()
                                : value instanceof List ? (List<?>) value : new ArrayList<>();
                        // Cleared before filling, so the list holds only this snapshot's entries.
                        adInfoItems.clear();
                        for (Object entry : entries) {
                            // An entry whose cast to a map or whose AdInfoItem construction throws
                            // is printed and skipped, and the remaining entries still load.
                            try {
                                adInfoItems.add(new AdInfoItem((HashMap<String, Object>) entry));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    public SPController getSPController() {
        return sp;
    }

    public DBController getDBController() {
        return db;
    }

    public ResourceWrapper getResourceWrapper() {
        return r;
    }

    public ArrayList<AdInfoItem> getAdInfoItems() {
        return adInfoItems;
    }

    /**
     * Returns the installed version name, or an empty string if the package manager cannot find
     * this package.
     */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getOS() {
        return "android " + Build.VERSION.RELEASE;
    }

    /**
     * Holds the application context so strings can be fetched by id without an Activity; s(id)
     * returns the string resource.
     */
    public static class ResourceWrapper {
        private final Context context;

        public ResourceWrapper(Context context) {
            this.context = context;
        }

        public String s(int id) {
            return context.getString(id);
        }
    }
}
