/*
 * Composes one table column. For each item in its chunk, in list order, it calls
 * highlightedNutrientRow through the access$ wrapper with the toggle's enabled flag.
 * NutrientRowsContent creates one instance per chunk.
 */
package app.homewidget.composables;

import app.datastore.AppState;

import java.util.List;

import jn.i0_2;

import k4.d_2;

import model.NutrientItem;

import w1.j_2;
import w1.s_2;

import xn.q_2;

import yn.t_2;

public final class NutrientColumnContent implements q_2 {
    public final AppState.Toggle $info;
    public final List<NutrientItem> $items;

    public NutrientColumnContent(List<NutrientItem> list, AppState.Toggle toggle) {
        this.$items = list;
        this.$info = toggle;
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2) {
        content((d_2) o, (j_2) o1, ((Number) o2).intValue());
        return i0_2.a;
    }

    public final void content(d_2 $this$Column, j_2 composer, int changed) {
        t_2.e($this$Column, "$this$Column");
        if (s_2.I()) {
            s_2.Q(357239937, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientsTable.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HighlightedNutrientsTable.kt:45)");
        }
        AppState.Toggle toggle = this.$info;
        for (NutrientItem item : this.$items) {
            // A change mask of 0 leaves every bit clear, so the row checks both arguments against
            // the composer itself; isEnabled is read again for each item.
            HighlightedNutrientsTableKt.access$highlightedNutrientRow(item, toggle.isEnabled(), composer, 0);
        }
        if (s_2.I()) {
            s_2.P();
        }
    }
}
