/*
 * Tells Hilt to build the USB camera manager and the camera repository once each for the whole
 * application, with the repository handed that same manager.
 */
package com.torrafen.sonyalphacontrol.di

import android.content.Context
import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * App-wide bindings: one USB camera manager on the application context, and one repository on it.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * The application context outlives activities, and the manager registers broadcast receivers
     * through its context.
     */
    @Provides
    @Singleton
    fun provideUsbCameraManager(@ApplicationContext context: Context): UsbCameraManager =
        UsbCameraManager(context)

    /**
     * Hilt passes in the singleton from provideUsbCameraManager, so the repository and any other
     * injectee see one connection state.
     */
    @Provides
    @Singleton
    fun provideCameraRepository(usbCameraManager: UsbCameraManager): CameraRepository =
        CameraRepository(usbCameraManager)
}
