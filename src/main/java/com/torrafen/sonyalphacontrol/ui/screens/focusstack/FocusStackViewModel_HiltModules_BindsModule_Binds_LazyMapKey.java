/*
 * Holds the fully qualified FocusStackViewModel class name, matching the lazy class key on
 * BindsModule's map entry.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack;

public final class FocusStackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.torrafen.sonyalphacontrol.ui.screens.focusstack.FocusStackViewModel";

  static FocusStackViewModel keepFieldType;
}
