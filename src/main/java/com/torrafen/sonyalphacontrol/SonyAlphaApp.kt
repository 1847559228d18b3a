package com.torrafen.sonyalphacontrol

import android.app.Application
import com.torrafen.sonyalphacontrol.di.RemoteLogTree
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

// Without Hilt's Gradle plugin there is no bytecode rewrite: the class extends the generated base.
@HiltAndroidApp(Application::class)
class SonyAlphaApp : Hilt_SonyAlphaApp() {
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
