/*
 * Exposes KeyModule.provide() as a Factory<Boolean>. create() hands out one lazily built instance,
 * and get() boxes the constant true on each call.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing;

import dagger.internal.Factory;

public final class BracketingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BracketingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BracketingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays building INSTANCE until create() first runs, and JVM class
   * initialisation builds it only once.
   */
  private static final class InstanceHolder {
    private static final BracketingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BracketingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
