/*
 * Gives the class key of the KeyModule map entry as a string, while the typed field keeps the view
 * model class referenced.
 */
package com.torrafen.sonyalphacontrol.ui.screens.connection;

public final class ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConnectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.torrafen.sonyalphacontrol.ui.screens.connection.ConnectionViewModel";
}
