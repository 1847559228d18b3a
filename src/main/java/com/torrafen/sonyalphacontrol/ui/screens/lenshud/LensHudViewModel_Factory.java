/*
 * Supplies Dagger with LensHudViewModel instances: get() delegates to newInstance(), which calls
 * the no-argument constructor, so every call returns a new view model.
 */
package com.torrafen.sonyalphacontrol.ui.screens.lenshud;

import dagger.internal.Factory;

public final class LensHudViewModel_Factory implements Factory<LensHudViewModel> {
  @Override
  public LensHudViewModel get() {
    return newInstance();
  }

  public static LensHudViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LensHudViewModel newInstance() {
    return new LensHudViewModel();
  }

  /**
   * Loaded on the first create() call, so all callers share one factory instance.
   */
  private static final class InstanceHolder {
    private static final LensHudViewModel_Factory INSTANCE = new LensHudViewModel_Factory();
  }
}
