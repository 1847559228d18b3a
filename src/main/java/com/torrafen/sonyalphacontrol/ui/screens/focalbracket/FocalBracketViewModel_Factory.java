/*
 * Makes FocalBracketViewModel instances, which take no dependencies. create() returns one shared
 * factory, and get() and newInstance() construct a fresh view model every time they run.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focalbracket;

import dagger.internal.Factory;

public final class FocalBracketViewModel_Factory implements Factory<FocalBracketViewModel> {
  @Override
  public FocalBracketViewModel get() {
    return newInstance();
  }

  public static FocalBracketViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FocalBracketViewModel newInstance() {
    return new FocalBracketViewModel();
  }

  private static final class InstanceHolder {
    private static final FocalBracketViewModel_Factory INSTANCE = new FocalBracketViewModel_Factory();
  }
}
