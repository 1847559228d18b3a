/*
 * Declares two Dagger modules that register LiveViewViewModel in maps keyed lazily by its class:
 * BindsModule maps the key to the view model, and KeyModule maps the same key to true.
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LiveViewViewModel_HiltModules {
  /**
   * Private constructor keeps this holder class from being instantiated.
   */
  private LiveViewViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LiveViewViewModel.class)
    public abstract ViewModel binds(LiveViewViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LiveViewViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
