/*
 * Gives the class key of the BindsModule map entry as a string, while the typed field keeps the
 * view model class referenced.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing;

public final class BracketingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static BracketingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrafen.sonyalphacontrol.ui.screens.bracketing.BracketingViewModel";
}
