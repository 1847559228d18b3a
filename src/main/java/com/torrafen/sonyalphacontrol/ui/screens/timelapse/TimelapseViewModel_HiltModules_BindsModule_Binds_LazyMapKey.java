/*
 * Holds the fully qualified TimelapseViewModel class name, matching the lazy class key on
 * BindsModule's map entry.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse;

public final class TimelapseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.torrafen.sonyalphacontrol.ui.screens.timelapse.TimelapseViewModel";

  static TimelapseViewModel keepFieldType;
}
