/*
 * Registers BracketingViewModel in two Dagger maps keyed by its class. BindsModule maps the class
 * to the view model as a ViewModel, and KeyModule maps the same class to true.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BracketingViewModel_HiltModules {
  private BracketingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BracketingViewModel.class)
    public abstract ViewModel binds(BracketingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BracketingViewModel.class)
    public static boolean provide() {
      // The constant carries nothing beyond the fact that an entry exists for this class key.
      return true;
    }
  }
}
