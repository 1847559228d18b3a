/*
 * Declares two Dagger modules that register TimelapseViewModel in maps keyed lazily by its class:
 * BindsModule maps the key to the view model itself, and KeyModule maps the same key to true.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TimelapseViewModel_HiltModules {
  /**
   * Private constructor keeps this holder class from being instantiated.
   */
  private TimelapseViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TimelapseViewModel.class)
    public abstract ViewModel binds(TimelapseViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TimelapseViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
