package ir.vallavio.android.momir.rbt.config;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import app.model.record.ToneRecord;

import java.util.ArrayList;

/**
 * Config class : Application controller of application
 */
public class AppController extends Application {

    //region Properties
    /**
     * Singleton variable
     */
    private static AppController instance;



    /**
     * Bold type face used in application
     */
    public Typeface boldTypeface;

    /**
     * Regular type face used in application
     */
    public Typeface regularTypeface;

    /**
     * SharedPreferences to store, supply and retrieve data to different part of application
     */
    public SharedPreferences preferences;

    /**
     * Cached tones List
     */
    private ArrayList<ToneRecord> cachedTones;

    /**
     * Public, and also written through setEnabled.
     */
    public boolean enabled = true;


    //endregion

    //region public static


    /**
     * Static getInstance method that will return the instance of this object
     *
     * @return Returns an AppController instance
     */
    public static synchronized AppController getInstance() {
        // instance is set only in onCreate, so this returns null before the Application has been
        // created.
        return instance;
    }
    //endregion

    //region Getters & Setters

    /**
     * use to get application version name
     *
     * @return apps version name, or "null" if it can't be read
     */
    public String getAppVersionName() {
        PackageManager manager = this.getPackageManager();
        String versionName;
        try {
            versionName = manager.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "null";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * a method to set cache of tones and pass it through whole app:
     * to read it use {@link #getCachedTones()}
     *
     * @param cachedTones a list of {@link ToneRecord}
     */
    public void setCachedTones(ArrayList<ToneRecord> cachedTones) {
        // Keeps the reference as given; caller and cache share the same list.
        this.cachedTones = cachedTones;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * to get supplied cached tones list:
     * to set it use {@link #setCachedTones(ArrayList)}
     *
     * @return a list of {@link ToneRecord}
     */
    public ArrayList<ToneRecord> getCachedTones() {
        // Returns the stored list itself, so changes by callers affect every later reader.
        return cachedTones;
    }

    /**
     * Reads preferences on every call, so the latest stored value is returned; an empty string
     * when none is stored.
     */
    public String getUserName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userName = preferences.getString("userName", "");
        return userName;
    }

    /**
     * Same as getUserName, for the "password" key.
     */
    public String getPassword() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String password = preferences.getString("password", "");
        return password;
    }

    //endregion

    //region override methods
    /**
     * Overridden method onCreate
     *
     * This method will initialize and assign some object and also define some
     * app necessary properties
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance works for the rest of startup.
        instance = this;

        /**
         * Initialize type faces
         */
        boldTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/IRAN Sans Bold.ttf");
        // Fonts are loaded once from assets; createFromAsset throws if the file is missing, which
        // stops startup.
        regularTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/IRAN Sans.ttf");

        /**
         * Initialize cachedTones variable
         */
        cachedTones = new ArrayList<ToneRecord>();

        /**
         * Create and initialize shared preferences
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }
    //endregion

    //region Other
    /**
     * Available click actions
     */
    public enum ClickAction {
        SEND_DATA_WITH_LISTENER,
        OPEN_ANOTHER_PAGE;
    }
    //endregion
}
