/*
 * Composes a nutrient item's primary text through widgetText with the same style as
 * SecondaryLabelContent (j() color, size 12). It also passes a 40-unit value wrapped by k2.a_2.a
 * and the value 1 as the fourth and fifth arguments.
 */
package app.homewidget.composables;

import c4.r_2;

import jn.i0_2;

import k2.d_2;

import model.NutrientItem;

import p4.i_2;

import w1.j_2;
import w1.s_2;

import xn.p_2;

public final class ValueLabelContent implements p_2 {
    public final boolean $isEnabled;
    public final NutrientItem $item;

    public ValueLabelContent(boolean isEnabled, NutrientItem item) {
        this.$isEnabled = isEnabled;
        this.$item = item;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        content((j_2) o, ((Number) o1).intValue());
        return i0_2.a;
    }

    public final void content(j_2 composer, int changed) {
        // Composing is skipped, with composer.y() called instead, when changed & 3 is 2 and
        // composer.h() is true.
        if (((changed & 3) == 2) && composer.h()) {
            composer.y();
            return;
        }
        if (s_2.I()) {
            s_2.Q(1159812196, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientRow.<anonymous>.<anonymous>.<anonymous> (HighlightedNutrientsTable.kt:64)");
        }
        boolean isEnabled = this.$isEnabled;
        String text = this.$item.getPrimaryText();
        i_2 style = new i_2(r_2.a.a(composer, r_2.b).j(), d_2.a(k2.e_2.a(12)), p4.d_2.d(p4.d_2.b.c()), null, null, null, null, 120, null);
        WidgetTextKt.widgetText(isEnabled, text, style, k2.a_2.a(k2.a_2.j(40)), 1, composer, 27648, 0);
        if (s_2.I()) {
            s_2.P();
        }
    }
}
