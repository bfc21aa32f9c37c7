/*
 * Builds one composable from ContentLambda.INSTANCE at class load and hands it out through
 * getComposable.
 */
package app.datastore;

import xn.p_2;

public final class WidgetComposables {

  public static final WidgetComposables INSTANCE = new WidgetComposables();
  public static p_2 composable;

  static {
    composable = d2.g_2.c(-1626039501, false, ContentLambda.INSTANCE);
  }

  public final p_2 getComposable() {
    return composable;
  }
}
