/*
 * Composes the highlighted-nutrients section. highlightedNutrientsTable picks the nutrient list
 * out of the toggle info and lays out a column holding a footer label, a spacer and a row whose
 * columns NutrientRowsContent and NutrientColumnContent fill. Each item then comes back through
 * highlightedNutrientRow, which places the two text labels above either a placeholder bar or a
 * progress bar colored by getProgressColor. Both entry functions fold their argument checks into a
 * $dirty mask, skip the body when nothing changed, and register a lambda that calls them again.
 */
package app.homewidget.composables;

import android.content.Context;

import app.datastore.AppState;

import c4.i_2;
import c4.p_2;
import c4.r_2;

import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo;
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingInfo;

import d2.g_2;

import java.util.List;

import jn.i0_2;

import k4.d_2;

import model.NutrientItem;

import resources.StringIds;

import w1.j_2;
import w1.o2_2;
import w1.s_2;
import w1.x1_2;

import xn.q_2;

import yn.t_2;

public abstract class HighlightedNutrientsTableKt {
    /**
     * Bits 4 or 2 of $dirty record whether composer.G reports the item as changed, and bits 32 or
     * 16 do the same for isEnabled through composer.a. A caller that already set these bits in
     * $changed skips the check. Example: with $changed 0 and neither argument changed, $dirty is
     * 2|16 = 18.
     */
    public static final void highlightedNutrientRow(NutrientItem item, boolean isEnabled, j_2 composer, final int $changed) {
        int $dirty;
        j_2 startedComposer = composer.g(1722323116);
        if ((6 & $changed) == 0) {
            $dirty = (startedComposer.G(item) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if ((48 & $changed) == 0) {
            $dirty |= startedComposer.a(isEnabled) ? 32 : 16;
        }
        // The body runs unless $dirty & 19 equals 18, which means both arguments are unchanged and
        // bit 1 is clear, and composer.h() also returns true; in the skip case composer.y() is
        // called instead.
        if ((($dirty & 19) != 18) || !startedComposer.h()) {
            if (s_2.I()) {
                s_2.Q(1722323116, $dirty, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientRow (HighlightedNutrientsTable.kt:58)");
            }
            k4.c_2.a(null, 0, 0, g_2.e(463207330, true, new RowColumnContent(isEnabled, item), startedComposer, 54), startedComposer, 3072, 7);
            if (s_2.I()) {
                s_2.P();
            }
        } else {
            startedComposer.y();
        }
        // composer.j() may return null, and then no restart lambda is registered; the lambda
        // captures the original $changed, not $dirty.
        o2_2 scope = startedComposer.j();
        if (scope != null) {
            scope.a((restartComposer, force) -> highlightedNutrientRow$lambda$0(item, isEnabled, $changed, (j_2) restartComposer, (Integer) force));
        }
    }

    static final class RowColumnContent implements q_2 {
        final boolean $isEnabled;
        final NutrientItem $item;

        RowColumnContent(boolean isEnabled, NutrientItem item) {
            this.$isEnabled = isEnabled;
            this.$item = item;
        }

        @Override
        public Object invoke(Object o, Object o1, Object o2) {
            content((d_2) o, (j_2) o1, ((Number) o2).intValue());
            return i0_2.a;
        }

        public final void content(d_2 $this$Column, j_2 composer, int changed) {
            t_2.e($this$Column, "$this$Column");
            if (s_2.I()) {
                s_2.Q(463207330, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientRow.<anonymous> (HighlightedNutrientsTable.kt:60)");
            }
            k4.p_2.a(k4.n_2.d(k4.s_2.c(k4.s_2.h(p_2.a_5)), 0.0f, k2.a_2.j(4), 1, null), 0, 0, g_2.e(1190251270, true, new HighlightedNutrientRowContent(this.$isEnabled, this.$item), composer, 54), composer, 3072, 6);
            // While the flag is set a placeholder bar stands in for the progress bar.
            if (this.$isEnabled) {
                // Each branch opens composer.H with its own key and closes it with composer.D, so
                // the calls stay balanced whichever bar is composed.
                composer.H(-1534331853);
                PlaceholderKt.placeholder(0.0f, 0.0f, null, k4.s_2.c(p_2.a_5), r_2.a.a(composer, r_2.b).g().a((Context) composer.A(i_2.b())), composer, 0, 7);
                composer.D();
            } else {
                composer.H(-1534327073);
                // getPercent is scaled to a fraction before it reaches the bar, so 75 becomes
                // 0.75f; the item's color name is mapped through getProgressColor.
                ProgressBarKt.progressBar(this.$item.getPercent() / 100.0f, getProgressColor(this.$item.getColor(), composer, 0), null, composer, 0, 4);
                composer.D();
            }
            if (s_2.I()) {
                s_2.P();
            }
        }
    }

    /**
     * The row is composed again with the captured arguments, and $changed gets bit 1 set before
     * passing through x1_2.a.
     */
    public static final i0_2 highlightedNutrientRow$lambda$0(NutrientItem item, boolean isEnabled, int $changed, j_2 composer, int force) {
        highlightedNutrientRow(item, isEnabled, composer, x1_2.a($changed | 1));
        return i0_2.a;
    }

    /**
     * Bits 4 or 2 for info come from composer.G when bit 8 of $changed is clear, and from
     * composer.u when it is set. The body is skipped under the same rule as
     * highlightedNutrientRow, here with mask 3 and value 2.
     */
    public static final void highlightedNutrientsTable(AppState.Toggle info, j_2 composer, final int $changed) {
        List<NutrientItem> highlighted;
        int $dirty;
        t_2.e(info, "info");
        j_2 startedComposer = composer.g(-799470601);
        if ((6 & $changed) == 0) {
            $dirty = (((8 & $changed) == 0 ? startedComposer.G(info) : startedComposer.u(info)) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if ((($dirty & 3) != 2) || !startedComposer.h()) {
            if (s_2.I()) {
                s_2.Q(-799470601, $dirty, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientsTable (HighlightedNutrientsTable.kt:29)");
            }
            // Only the two Available variants carry nutrients. Any other toggle yields null: the
            // footer and spacer are still composed, and the row stays empty.
            if (info instanceof RemainingInfo.Available) {
                highlighted = ((RemainingInfo.Available) info).getNutrients();
            } else if (info instanceof ConsumedInfo.Available) {
                highlighted = ((ConsumedInfo.Available) info).getNutrients();
            } else {
                highlighted = null;
            }
            k4.c_2.a(k4.s_2.c(p_2.a_5), 0, 0, g_2.e(-814456339, true, new TableColumnContent(info, highlighted), startedComposer, 54), startedComposer, 3072, 6);
            if (s_2.I()) {
                s_2.P();
            }
        } else {
            startedComposer.y();
        }
        o2_2 scope = startedComposer.j();
        if (scope != null) {
            scope.a((restartComposer, force) -> highlightedNutrientsTable$lambda$1(info, $changed, (j_2) restartComposer, (Integer) force));
        }
    }

    static final class TableColumnContent implements q_2 {
        final List<NutrientItem> $rows;
        final AppState.Toggle $info;

        TableColumnContent(AppState.Toggle toggle, List<NutrientItem> list) {
            this.$info = toggle;
            this.$rows = list;
        }

        @Override
        public Object invoke(Object o, Object o1, Object o2) {
            content((d_2) o, (j_2) o1, ((Number) o2).intValue());
            return i0_2.a;
        }

        public final void content(d_2 $this$Column, j_2 composer, int changed) {
            t_2.e($this$Column, "$this$Column");
            if (s_2.I()) {
                s_2.Q(-814456339, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.HighlightedNutrientsTable.<anonymous> (HighlightedNutrientsTable.kt:37)");
            }
            boolean isEnabled = this.$info.isEnabled();
            String string = ((Context) composer.A(i_2.b())).getString(StringIds.labelFooter);
            t_2.d(string, "getString(...)");
            // The fourth argument is half of what k2.c_2.h extracts from composer.A(i_2.d()), so
            // 300 becomes 150.0 before k2.a_2.j and k2.a_2.a wrap it. The style uses size 16
            // through k2.e_2.a.
            WidgetTextKt.widgetText(isEnabled, string, new p4.i_2(r_2.a.a(composer, r_2.b).j(), k2.d_2.a(k2.e_2.a(16)), p4.d_2.d(p4.d_2.b.a()), null, null, null, null, 120, null), k2.a_2.a(k2.a_2.j((float) (k2.c_2.h(((k2.c_2) composer.A(i_2.d())).k()) * 0.5d))), 1, composer, 24576, 0);
            // Following the existing Placeholder comment that k4.s_2.d gives a height, this spacer
            // is 4 units high.
            k4.t_2.a(k4.s_2.d(p_2.a_5, k2.a_2.j(4)), composer, 0, 0);
            // NutrientRowsContent receives the list without a null check here; it composes no
            // columns when the list is null.
            k4.p_2.a(k4.s_2.c(p_2.a_5), 0, 0, g_2.e(-1832811695, true, new NutrientRowsContent(this.$rows, this.$info), composer, 54), composer, 3072, 6);
            if (s_2.I()) {
                s_2.P();
            }
        }
    }

    public static final i0_2 highlightedNutrientsTable$lambda$1(AppState.Toggle toggle, int $changed, j_2 composer, int force) {
        highlightedNutrientsTable(toggle, composer, x1_2.a($changed | 1));
        return i0_2.a;
    }

    public static final void access$highlightedNutrientRow(NutrientItem item, boolean isEnabled, j_2 composer, int $changed) {
        highlightedNutrientRow(item, isEnabled, composer, $changed);
    }

    /**
     * Maps a color name to a color from r_2.a.a(composer, r_2.b): "Normal" to h(), "Green" to l()
     * and "MaxRed" to n(). The opening composer.H is closed by the composer.D just before the
     * return, and each branch nests its own H/D pair.
     */
    public static final q4.a_2 getProgressColor(String color, j_2 composer, int $changed) {
        q4.a_2 progressColor;
        t_2.e(color, "color");
        composer.H(-1864282554);
        if (s_2.I()) {
            s_2.Q(-1864282554, $changed, -1, "com.fenrovo.fenrovo.homewidget.composables.getProgressColor (HighlightedNutrientsTable.kt:84)");
        }
        // Unrecognized color names fall back to the default theme color.
        int hashCode = color.hashCode();
        // The hash test only narrows the choice, and equals confirms the name, so another string
        // with a matching hash still gets b(). The middle test is inverted: a non-matching hash
        // goes on to the "Green" check, and a match falls to the "Normal" check in the last
        // branch.
        if (hashCode == -1997284179) {
            if (color.equals("MaxRed")) {
                composer.H(-574165129);
                progressColor = r_2.a.a(composer, r_2.b).n();
                composer.D();
            } else {
                composer.H(-574163573);
                progressColor = r_2.a.a(composer, r_2.b).b();
                composer.D();
            }
        } else if (hashCode != -1955878649) {
            if (hashCode == 69066467 && color.equals("Green")) {
                composer.H(-574166856);
                progressColor = r_2.a.a(composer, r_2.b).l();
                composer.D();
            } else {
                composer.H(-574163573);
                progressColor = r_2.a.a(composer, r_2.b).b();
                composer.D();
            }
        } else if (color.equals("Normal")) {
            composer.H(-574168273);
            progressColor = r_2.a.a(composer, r_2.b).h();
            composer.D();
        } else {
            composer.H(-574163573);
            progressColor = r_2.a.a(composer, r_2.b).b();
            composer.D();
        }
        if (s_2.I()) {
            s_2.P();
        }
        composer.D();
        return progressColor;
    }
}
