/*
 * Creates LiveViewViewModel instances for Dagger from two injected providers; each get() pulls a
 * UsbCameraManager and a CameraRepository from them and passes both to the constructor through
 * newInstance().
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview;

import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager;
import com.torrafen.sonyalphacontrol.di.CameraRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveViewViewModel_Factory implements Factory<LiveViewViewModel> {
  /**
   * Holds providers rather than instances, so each get() asks them again; whether that yields
   * shared or new objects depends on how those providers are scoped.
   */
  private final Provider<UsbCameraManager> usbCameraManagerProvider;

  private final Provider<CameraRepository> cameraRepositoryProvider;

  public LiveViewViewModel_Factory(Provider<UsbCameraManager> usbCameraManagerProvider,
      Provider<CameraRepository> cameraRepositoryProvider) {
    this.usbCameraManagerProvider = usbCameraManagerProvider;
    this.cameraRepositoryProvider = cameraRepositoryProvider;
  }

  @Override
  public LiveViewViewModel get() {
    return newInstance(usbCameraManagerProvider.get(), cameraRepositoryProvider.get());
  }

  /**
   * Returns a new factory on every call, since each one must capture the providers it is given.
   */
  public static LiveViewViewModel_Factory create(
      Provider<UsbCameraManager> usbCameraManagerProvider,
      Provider<CameraRepository> cameraRepositoryProvider) {
    return new LiveViewViewModel_Factory(usbCameraManagerProvider, cameraRepositoryProvider);
  }

  public static LiveViewViewModel newInstance(UsbCameraManager usbCameraManager,
      CameraRepository cameraRepository) {
    return new LiveViewViewModel(usbCameraManager, cameraRepository);
  }
}
