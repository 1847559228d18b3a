/*
 * Builds ConnectionViewModel from two dependencies. get() pulls a UsbCameraManager and then a
 * CameraRepository from their providers and passes both to the constructor, so each call yields a
 * new view model.
 */
package com.torrafen.sonyalphacontrol.ui.screens.connection;

import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager;
import com.torrafen.sonyalphacontrol.di.CameraRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionViewModel_Factory implements Factory<ConnectionViewModel> {
  private final Provider<UsbCameraManager> usbCameraManagerProvider;

  private final Provider<CameraRepository> cameraRepositoryProvider;

  public ConnectionViewModel_Factory(Provider<UsbCameraManager> usbCameraManagerProvider,
      Provider<CameraRepository> cameraRepositoryProvider) {
    this.usbCameraManagerProvider = usbCameraManagerProvider;
    this.cameraRepositoryProvider = cameraRepositoryProvider;
  }

  @Override
  public ConnectionViewModel get() {
    // Both providers are read on every call. When the repository comes from the AppModule factory,
    // that factory requests its own manager, so the manager binding's scope decides whether the
    // view model and its repository share one manager.
    return newInstance(usbCameraManagerProvider.get(), cameraRepositoryProvider.get());
  }

  public static ConnectionViewModel_Factory create(
      Provider<UsbCameraManager> usbCameraManagerProvider,
      Provider<CameraRepository> cameraRepositoryProvider) {
    return new ConnectionViewModel_Factory(usbCameraManagerProvider, cameraRepositoryProvider);
  }

  public static ConnectionViewModel newInstance(UsbCameraManager usbCameraManager,
      CameraRepository cameraRepository) {
    return new ConnectionViewModel(usbCameraManager, cameraRepository);
  }
}
