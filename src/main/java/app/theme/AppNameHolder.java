/*
 * Reads the app name once, when the class first loads.
 */
package app.theme;

import com.garreza.photo.app.AppController;

import core.bitmap.BitmapLoader;

public class AppNameHolder {

    public static final String appName = BitmapLoader.getAppName(AppController.getInstance().getApplicationContext());

}
