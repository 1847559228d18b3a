/*
 * Wraps KeyModule.provide() as a Dagger Factory<Boolean>: create() returns one shared instance,
 * and get() boxes the true that the module method returns.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse;

import dagger.internal.Factory;

public final class TimelapseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TimelapseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TimelapseViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the shared factory is built when create() first loads this class.
   */
  private static final class InstanceHolder {
    private static final TimelapseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TimelapseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
