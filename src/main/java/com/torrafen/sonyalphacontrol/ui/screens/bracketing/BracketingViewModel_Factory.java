/*
 * Makes BracketingViewModel instances, which need no dependencies. create() returns one shared
 * factory, while get() and newInstance() build a fresh view model on every call.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing;

import dagger.internal.Factory;

public final class BracketingViewModel_Factory implements Factory<BracketingViewModel> {
  @Override
  public BracketingViewModel get() {
    return newInstance();
  }

  public static BracketingViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BracketingViewModel newInstance() {
    return new BracketingViewModel();
  }

  private static final class InstanceHolder {
    private static final BracketingViewModel_Factory INSTANCE = new BracketingViewModel_Factory();
  }
}
