/*
 * Gives the class key of the BindsModule map entry as a string, while the typed field keeps the
 * view model class referenced.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focalbracket;

public final class FocalBracketViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FocalBracketViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrafen.sonyalphacontrol.ui.screens.focalbracket.FocalBracketViewModel";
}
