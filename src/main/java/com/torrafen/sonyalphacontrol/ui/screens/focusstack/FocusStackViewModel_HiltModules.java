/*
 * Declares two Dagger modules that register FocusStackViewModel in maps keyed lazily by its class:
 * BindsModule maps the key to the view model itself, and KeyModule maps the same key to true.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FocusStackViewModel_HiltModules {
  /**
   * Private constructor keeps this holder class from being instantiated.
   */
  private FocusStackViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FocusStackViewModel.class)
    public abstract ViewModel binds(FocusStackViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FocusStackViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
