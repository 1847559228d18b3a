/*
 * Records the fully qualified LensHudViewModel class name, matching the lazy class key on
 * KeyModule's map entry.
 */
package com.torrafen.sonyalphacontrol.ui.screens.lenshud;

public final class LensHudViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.torrafen.sonyalphacontrol.ui.screens.lenshud.LensHudViewModel";

  static LensHudViewModel keepFieldType;
}
