/*
 * Records the fully qualified LiveViewViewModel class name, matching the lazy class key on
 * KeyModule's map entry.
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview;

public final class LiveViewViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.torrafen.sonyalphacontrol.ui.screens.liveview.LiveViewViewModel";

  static LiveViewViewModel keepFieldType;
}
