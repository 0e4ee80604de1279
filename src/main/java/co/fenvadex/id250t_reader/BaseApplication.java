/*
 * Application subclass whose startup registers the bootstrap library's default icon sets before
 * any activity starts.
 */
package co.fenvadex.id250t_reader;

import android.app.Application;

import com.beardedhen.androidbootstrap.TypefaceProvider;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        TypefaceProvider.registerDefaultIconSets();
    }
}
