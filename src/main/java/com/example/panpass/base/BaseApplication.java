/*
 * Runs once per process before any activity starts. It initializes ActiveAndroid, which the Model
 * classes such as StoreInfo and Order need before saving or querying, and gives ImageLoader its
 * default configuration.
 */
package com.example.panpass.base;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
