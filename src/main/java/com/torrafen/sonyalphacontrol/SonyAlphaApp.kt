package com.torrafen.sonyalphacontrol

import android.app.Application
import com.torrafen.sonyalphacontrol.di.RemoteLogTree
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp
class SonyAlphaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Both trees are planted only in debug builds, so this class plants none in release.
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
            Timber.plant(RemoteLogTree())
            Timber.i("=== SonyAlphaControl started — remote logging active ===")
        }
    }
}
