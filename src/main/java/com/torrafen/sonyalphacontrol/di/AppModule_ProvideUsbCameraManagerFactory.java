/*
 * Supplies the UsbCameraManager binding: get() takes a Context from its provider and hands it to
 * AppModule's provider method, which must not return null.
 */
package com.torrafen.sonyalphacontrol.di;

import android.content.Context;

import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUsbCameraManagerFactory implements Factory<UsbCameraManager> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideUsbCameraManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UsbCameraManager get() {
    return provideUsbCameraManager(contextProvider.get());
  }

  public static AppModule_ProvideUsbCameraManagerFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideUsbCameraManagerFactory(contextProvider);
  }

  public static UsbCameraManager provideUsbCameraManager(Context context) {
    // checkNotNullFromProvides throws a NullPointerException when AppModule returns null, so a
    // missing manager fails here and not later in a caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUsbCameraManager(context));
  }
}
