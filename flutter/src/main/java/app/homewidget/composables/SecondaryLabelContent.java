/*
 * Composes a nutrient item's secondary text through widgetText, passing the enabled flag through.
 * The style uses the j() color and size 12 through k2.e_2.a. Unlike ValueLabelContent, it passes
 * null and 0 for the next two arguments together with mask 24.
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

public final class SecondaryLabelContent implements p_2 {
    public final boolean $isEnabled;
    public final NutrientItem $item;

    public SecondaryLabelContent(boolean isEnabled, NutrientItem item) {
        this.$isEnabled = isEnabled;
        this.$item = item;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        content((j_2) o, ((Number) o1).intValue());
        return i0_2.a;
    }

    public final void content(j_2 composer, int changed) {
        // When changed & 3 equals 2 and composer.h() is true, composer.y() is called and nothing
        // is composed.
        if (((changed & 3) == 2) && composer.h()) {
            composer.y();
            return;
        }
        if (s_2.I()) {
            s_2.Q(924075931, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientRow.<anonymous>.<anonymous>.<anonymous> (HighlightedNutrientsTable.kt:69)");
        }
        boolean isEnabled = this.$isEnabled;
        String text = this.$item.getSecondaryText();
        i_2 style = new i_2(r_2.a.a(composer, r_2.b).j(), d_2.a(k2.e_2.a(12)), p4.d_2.d(p4.d_2.b.c()), null, null, null, null, 120, null);
        WidgetTextKt.widgetText(isEnabled, text, style, null, 0, composer, 0, 24);
        if (s_2.I()) {
            s_2.P();
        }
    }
}
