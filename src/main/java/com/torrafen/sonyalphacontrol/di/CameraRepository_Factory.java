/*
 * Creates CameraRepository objects directly through their constructor. get() fetches a
 * UsbCameraManager from the provider on each call, so every call yields a new repository.
 */
package com.torrafen.sonyalphacontrol.di;

import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CameraRepository_Factory implements Factory<CameraRepository> {
  private final Provider<UsbCameraManager> usbCameraManagerProvider;

  public CameraRepository_Factory(Provider<UsbCameraManager> usbCameraManagerProvider) {
    this.usbCameraManagerProvider = usbCameraManagerProvider;
  }

  @Override
  public CameraRepository get() {
    return newInstance(usbCameraManagerProvider.get());
  }

  public static CameraRepository_Factory create(
      Provider<UsbCameraManager> usbCameraManagerProvider) {
    return new CameraRepository_Factory(usbCameraManagerProvider);
  }

  /**
   * Unlike the AppModule path, this needs no null check, because a constructor cannot return null.
   */
  public static CameraRepository newInstance(UsbCameraManager usbCameraManager) {
    return new CameraRepository(usbCameraManager);
  }
}
