/*
 * Supplies a CameraRepository to Dagger by taking a UsbCameraManager from its provider and passing
 * it to AppModule's provider method. Each get() call asks AppModule again, and a null result is
 * rejected.
 */
package com.torrafen.sonyalphacontrol.di;

import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCameraRepositoryFactory implements Factory<CameraRepository> {
  private final Provider<UsbCameraManager> usbCameraManagerProvider;

  public AppModule_ProvideCameraRepositoryFactory(
      Provider<UsbCameraManager> usbCameraManagerProvider) {
    this.usbCameraManagerProvider = usbCameraManagerProvider;
  }

  @Override
  public CameraRepository get() {
    // The manager is resolved at call time, not at construction, so the manager binding's own
    // scope decides whether repeated calls share one manager.
    return provideCameraRepository(usbCameraManagerProvider.get());
  }

  public static AppModule_ProvideCameraRepositoryFactory create(
      Provider<UsbCameraManager> usbCameraManagerProvider) {
    return new AppModule_ProvideCameraRepositoryFactory(usbCameraManagerProvider);
  }

  public static CameraRepository provideCameraRepository(UsbCameraManager usbCameraManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCameraRepository(usbCameraManager));
  }
}
