/*
 * Singleton two-argument function that renders the widget content: invoke unboxes the changed
 * flags, passes them to renderContent, and returns a fixed value.
 */
package app.datastore;

import jn.i0_2;

import w1.j_2;
import w1.s_2;

import xn.p_2;

public final class ContentLambda implements p_2 {

  public final void renderContent(j_2 thisComposer, int changed) {
    // Nothing changed and the composer allows skipping.
    if ((changed & 3) == 2 && thisComposer.h()) {
      thisComposer.y();
    } else {
      if (s_2.I()) {
        s_2.Q(-1626039501, changed, -1, "com.fenrovo.fenrovo.homewidget.model.base.ComposableSingletons$BaseGlanceWidgetKt.lambda$-1626039501.<anonymous> (BaseGlanceWidget.kt:84)");
      }

      e4.j_2.a(null, null, thisComposer, 0, 3);
      if (s_2.I()) {
        s_2.P();
      }
    }
  }

  @Override
  public Object invoke(Object composer, Object changed) {
    // A second argument that is not a Number throws ClassCastException here.
    renderContent((j_2) composer, ((Number) changed).intValue());
    return i0_2.a;
  }

  public static final ContentLambda INSTANCE = new ContentLambda();
}
