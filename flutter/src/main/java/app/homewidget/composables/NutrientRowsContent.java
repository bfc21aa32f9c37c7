/*
 * Fills the table's horizontal row. The nutrient list is split into chunks, and each chunk becomes
 * a column built by NutrientColumnContent with the row scope's a(p_2.a_5) modifier.
 */
package app.homewidget.composables;

import app.datastore.AppState;

import c4.p_2;

import d2.g_2;

import java.util.List;

import jn.i0_2;

import k2.a_2;

import kn.d0_2;
import kn.u_2;

import model.NutrientItem;

import w1.j_2;
import w1.s_2;

import xn.q_2;

import yn.t_2;

public final class NutrientRowsContent implements q_2 {
    public final AppState.Toggle $info;
    public final List<NutrientItem> $rows;

    public NutrientRowsContent(List<NutrientItem> list, AppState.Toggle toggle) {
        this.$rows = list;
        this.$info = toggle;
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2) {
        content((k4.q_2) o, (j_2) o1, ((Number) o2).intValue());
        return i0_2.a;
    }

    public final void content(k4.q_2 $this$Row, j_2 composer, int changed) {
        t_2.e($this$Row, "$this$Row");
        if (s_2.I()) {
            s_2.Q(-1832811695, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientsTable.<anonymous>.<anonymous> (HighlightedNutrientsTable.kt:43)");
        }
        // Items are laid out in columns of four; a spacer follows the first column.
        List<NutrientItem> list = this.$rows;
        // A null list, as passed for toggles that are not Available, composes no columns.
        Iterable chunks = list != null ? d0_2.V(list, 4) : null;
        if (chunks != null) {
            AppState.Toggle toggle = this.$info;
            int index = 0;
            for (Object obj : chunks) {
                int nextIndex = index + 1;
                // The index can only go negative by wrapping past Integer.MAX_VALUE, and u_2.s()
                // is called in that case.
                if (index < 0) {
                    u_2.s();
                }
                List chunk = (List) obj;
                k4.c_2.a($this$Row.a(p_2.a_5), 0, 0, g_2.e(357239937, true, new NutrientColumnContent(chunk, toggle), composer, 54), composer, 3072, 6);
                // The H/D pair runs on every pass, even when no spacer is emitted. Example: 10
                // items give chunks of 4, 4 and 2, which makes three columns with one 10-unit
                // spacer between the first and the second.
                composer.H(-395437780);
                if (index == 0) {
                    k4.t_2.a(k4.s_2.g(p_2.a_5, a_2.j(10)), composer, 0, 0);
                }
                composer.D();
                index = nextIndex;
            }
        }
        if (s_2.I()) {
            s_2.P();
        }
    }
}
