/*
 * Supplies Dagger with TimelapseViewModel instances: get() delegates to newInstance(), which calls
 * the no-argument constructor, so every call returns a new view model.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse;

import dagger.internal.Factory;

public final class TimelapseViewModel_Factory implements Factory<TimelapseViewModel> {
  @Override
  public TimelapseViewModel get() {
    return newInstance();
  }

  public static TimelapseViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimelapseViewModel newInstance() {
    return new TimelapseViewModel();
  }

  /**
   * Loaded on the first create() call, so all callers share one factory instance.
   */
  private static final class InstanceHolder {
    private static final TimelapseViewModel_Factory INSTANCE = new TimelapseViewModel_Factory();
  }
}
