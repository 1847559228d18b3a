/*
 * Supplies Dagger with FocusStackViewModel instances: get() delegates to newInstance(), which
 * calls the no-argument constructor, so every call returns a new view model.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack;

import dagger.internal.Factory;

public final class FocusStackViewModel_Factory implements Factory<FocusStackViewModel> {
  @Override
  public FocusStackViewModel get() {
    return newInstance();
  }

  public static FocusStackViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FocusStackViewModel newInstance() {
    return new FocusStackViewModel();
  }

  /**
   * Loaded on the first create() call, so all callers share one factory instance.
   */
  private static final class InstanceHolder {
    private static final FocusStackViewModel_Factory INSTANCE = new FocusStackViewModel_Factory();
  }
}
