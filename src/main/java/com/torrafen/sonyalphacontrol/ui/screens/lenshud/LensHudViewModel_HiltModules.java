/*
 * Declares two Dagger modules that register LensHudViewModel in maps keyed lazily by its class:
 * BindsModule maps the key to the view model, and KeyModule maps the same key to true.
 */
package com.torrafen.sonyalphacontrol.ui.screens.lenshud;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LensHudViewModel_HiltModules {
  /**
   * Private constructor keeps this holder class from being instantiated.
   */
  private LensHudViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LensHudViewModel.class)
    public abstract ViewModel binds(LensHudViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LensHudViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
