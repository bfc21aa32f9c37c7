/*
 * Composes the inside of one nutrient row as two boxes side by side. The first box, sized through
 * the row scope's a(...) modifier, holds the item's primary text aligned by alignments.e(). The
 * second box has no modifier and holds the secondary text aligned by alignments.c().
 * RowColumnContent creates each instance, and both label objects get the same enabled flag and
 * item.
 */
package app.homewidget.composables;

import c4.p_2;

import d2.g_2;

import jn.i0_2;

import model.NutrientItem;

import w1.j_2;
import w1.s_2;

import xn.q_2;

import yn.t_2;

public final class HighlightedNutrientRowContent implements q_2 {
    public final boolean $isEnabled;
    public final NutrientItem $item;

    public HighlightedNutrientRowContent(boolean isEnabled, NutrientItem item) {
        this.$isEnabled = isEnabled;
        this.$item = item;
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2) {
        // The change mask arrives as a boxed Number and is turned into an int before content runs;
        // the call then returns i0_2.a.
        content((k4.q_2) o, (j_2) o1, ((Number) o2).intValue());
        return i0_2.a;
    }

    public final void content(k4.q_2 $this$Row, j_2 composer, int changed) {
        t_2.e($this$Row, "$this$Row");
        if (s_2.I()) {
            s_2.Q(1190251270, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientRow.<anonymous>.<anonymous> (HighlightedNutrientsTable.kt:62)");
        }
        p_2 valueModifier = $this$Row.a(k4.s_2.c(p_2.a_5));
        k4.a_2.a_3 alignments = k4.a_2.c;
        k4.a_2 valueAlignment = alignments.e();
        d2.b_2 valueLabel = g_2.e(1159812196, true, new ValueLabelContent(this.$isEnabled, this.$item), composer, 54);
        int alignmentFlags = k4.a_2.d;
        k4.b_2.a(valueModifier, valueAlignment, valueLabel, composer, alignmentFlags << 3 | 0x180, 0);
        k4.b_2.a(null, alignments.c(), g_2.e(924075931, true, new SecondaryLabelContent(this.$isEnabled, this.$item), composer, 54), composer, alignmentFlags << 3 | 0x180, 1);
        if (s_2.I()) {
            s_2.P();
        }
    }
}
