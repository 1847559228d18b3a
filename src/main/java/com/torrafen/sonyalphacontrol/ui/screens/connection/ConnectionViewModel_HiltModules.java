/*
 * Registers ConnectionViewModel in two Dagger maps keyed by its class. BindsModule maps the class
 * to the view model as a ViewModel, and KeyModule maps the same class to true.
 */
package com.torrafen.sonyalphacontrol.ui.screens.connection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectionViewModel_HiltModules {
  private ConnectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConnectionViewModel.class)
    public abstract ViewModel binds(ConnectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectionViewModel.class)
    public static boolean provide() {
      // The value holds no data of its own; only the entry for this class key carries meaning.
      return true;
    }
  }
}
