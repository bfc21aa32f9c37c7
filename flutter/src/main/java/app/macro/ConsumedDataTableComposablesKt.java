/*
 * Renders a table of macro rows for a ConsumedInfo.Available. consumedDataTable walks info's macro
 * list, calls buildRow for each entry, and puts a spacer, a divider or nothing after every row
 * except the last, depending on widget size and compactness. buildRow lays out a color circle, a
 * label and either the value text or a percentage; macroValue, macroPercentage and percentageText
 * turn the macro's strings into display text. Each drawing function gets restartComposer from
 * composer.g with its own key and builds a dirty mask from per-argument bit slots. It skips the
 * body when every slot reads unchanged, then registers a lambda on restartComposer.j() that calls
 * the matching WithUpdate helper.
 */
package app.macro;

import android.content.Context;

import app.datastore.WidgetSize;
import app.homewidget.composables.HomeWidgetText;

import c4.p_2;

import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo;
import com.fenrovo.fenrovo.homewidget.widgets.consumed.Macro;

import java.util.List;
import java.util.Locale;

import jn.i0_2;
import jn.r_2;
import jn.x_2;

import k4.b_2;
import k4.d_2;
import k4.n_2;

import kn.u_2;

import sq.z;

import w1.j_2;
import w1.o2_2;
import w1.s_2;
import w1.x1_2;

import xn.q_2;

public abstract class ConsumedDataTableComposablesKt {
    /**
     * The wrapper methods here and below pass their arguments unchanged to the matching drawing
     * function.
     */
    public static final void showMacroValue(boolean compact, Macro macro, boolean showKcals, String unit, boolean hideTarget, j_2 composer, int changed) {
        macroValue(compact, macro, showKcals, unit, hideTarget, composer, changed);
    }

    public static final void addDivider(j_2 composer, int changed) {
        buildDivider(composer, changed);
    }

    public static final void buildRowWrapper(boolean compact, boolean showKcals, String unit, Macro macro, j_2 composer, int changed) {
        buildRow(compact, showKcals, unit, macro, composer, changed);
    }

    public static final void macroCircleWrapper(long color, j_2 composer, int changed) {
        macroCircle(color, composer, changed);
    }

    public static final void macroLabelWrapper(boolean compact, String label, j_2 composer, int changed) {
        macroLabel(compact, label, composer, changed);
    }

    public static final void macroPercentageWrapper(boolean compact, Macro macro, boolean showKcals, j_2 composer, int changed) {
        macroPercentage(compact, macro, showKcals, composer, changed);
    }

    /**
     * Calls buildDivider again with the caller's original changed value, ORed with 1 and passed
     * through x1_2.a. It returns i0_2.a so the restart scope's two-argument lambda has a result;
     * the other WithUpdate helpers follow the same pattern.
     */
    public static final i0_2 buildDividerWithUpdate(int changed, j_2 composer, int force) {
        buildDivider(composer, x1_2.a(changed | 1));
        return i0_2.a;
    }

    public static final i0_2 buildRowWithUpdate(boolean compact, boolean showKcals, String unit, Macro macro, int changed, j_2 composer, int force) {
        buildRow(compact, showKcals, unit, macro, composer, x1_2.a(changed | 1));
        return i0_2.a;
    }

    public static final i0_2 consumedDataTableWithUpdate(ConsumedInfo.Available info, int changed, j_2 composer, int force) {
        consumedDataTable(info, composer, x1_2.a(changed | 1));
        return i0_2.a;
    }

    public static final i0_2 macroCircleWithUpdate(long color, int changed, j_2 composer, int force) {
        macroCircle(color, composer, x1_2.a(changed | 1));
        return i0_2.a;
    }

    public static final i0_2 macroLabelWithUpdate(boolean compact, String label, int changed, j_2 composer, int force) {
        macroLabel(compact, label, composer, x1_2.a(changed | 1));
        return i0_2.a;
    }

    public static final i0_2 macroPercentageWithUpdate(boolean compact, Macro macro, boolean showKcals, int changed, j_2 composer, int force) {
        macroPercentage(compact, macro, showKcals, composer, x1_2.a(changed | 1));
        return i0_2.a;
    }

    public static final i0_2 macroValueWithUpdate(boolean compact, Macro macro, boolean showKcals, String unit, boolean hideTarget, int changed, j_2 composer, int force) {
        macroValue(compact, macro, showKcals, unit, hideTarget, composer, x1_2.a(changed | 1));
        return i0_2.a;
    }

    public static final void buildDivider(j_2 composer, int changed) {
        j_2 restartComposer = composer.g(-1761683192);
        // buildDivider has no arguments of its own, so its skip test is simply changed == 0
        // together with restartComposer.h().
        if (changed == 0 && restartComposer.h()) {
            restartComposer.y();
        } else {
            if (s_2.I()) {
                s_2.Q(-1761683192, changed, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.BuildDivider (ConsumedDataTable.kt:79)");
            }
            // The divider content is the shared singleton from ComposableSingletons, so the same
            // p_2 instance is passed on every call. n_2.d adds k2.a_2.j(4) to the k4.s_2.c
            // modifier.
            b_2.a(n_2.d(k4.s_2.c(p_2.a_5), 0.0F, k2.a_2.j(4), 1, null), null, ComposableSingletons.instance.getDividerLambda(), restartComposer, 384, 2);
            if (s_2.I()) {
                s_2.P();
            }
        }
        // The scope is read after the body, whether or not the body was skipped; when j() returns
        // null nothing is registered.
        o2_2 scope = restartComposer.j();
        if (scope != null) {
            // The lambda captures the incoming changed, not dirty, so a re-run starts from the
            // caller's bits plus 1.
            scope.a((nextComposer, force) -> buildDividerWithUpdate(changed, (j_2) nextComposer, (Integer) force));
        }
    }

    public static final void buildRow(boolean compact, boolean showKcals, String unit, Macro macro, j_2 composer, int changed) {
        // Dirty uses three bits per argument: compact 0x6, showKcals 0x30, unit 0x180 and macro
        // 0xc00. A slot the caller left at zero gets its higher value (4, 32, 256, 2048) when the
        // restartComposer check returns true, and its lower value otherwise.
        int dirty = changed;
        j_2 restartComposer = composer.g(459137776);
        if ((changed & 6) == 0) {
            dirty = (restartComposer.a(compact) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= restartComposer.a(showKcals) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= restartComposer.G(unit) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.G(macro) ? 2048 : 1024;
        }
        // 0x493 keeps bit 0 and the low bit of each slot's check pair. With changed 0 and all four
        // checks false, dirty is 2|16|128|1024 = 1170, so the row can skip. If compact alone
        // reports a change, dirty is 1172, which masks to 1168 and the row redraws.
        if ((dirty & 0x493) == 1170 && restartComposer.h()) {
            restartComposer.y();
        } else {
            if (s_2.I()) {
                s_2.Q(459137776, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.BuildRow (ConsumedDataTable.kt:57)");
            }
            // The size comes from the k2.c_2 read via restartComposer.A(c4.i_2.d()); isSmall is
            // computed once here and captured by both nested lambdas below.
            boolean isSmall = WidgetSize.Companion.fromSize(((k2.c_2) restartComposer.A(c4.i_2.d())).k()) == WidgetSize.SMALL;
            k4.p_2.a(k4.s_2.c(p_2.a_5), 0, k4.a_2.c.f(), d2.g_2.e(-1896460020, true, new q_2() {
                public final void renderRow(k4.q_2 $this$Row, j_2 rowComposer, int rowChanged) {
                    if (s_2.I()) {
                        s_2.Q(-1896460020, rowChanged, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.BuildRow.<anonymous> (ConsumedDataTable.kt:61)");
                    }
                    k4.p_2.a($this$Row.a(p_2.a_5), 0, k4.a_2.c.f(), d2.g_2.e(-832934360, true, new q_2() {
                        public final void renderCell(k4.q_2 $this$Row, j_2 cellComposer, int cellChanged) {
                            if (s_2.I()) {
                                s_2.Q(-832934360, cellChanged, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.BuildRow.<anonymous>.<anonymous> (ConsumedDataTable.kt:62)");
                            }
                            // The long returned by getKcalPerGram is passed as macroCircle's color
                            // argument.
                            macroCircleWrapper(macro.getKcalPerGram(), cellComposer, 0);
                            p_2.a_2 modifier = p_2.a_5;
                            // The same 8 dp spacer goes on both sides of the label.
                            float spacing = 8;
                            k4.t_2.a(k4.s_2.g(modifier, k2.a_2.j(spacing)), cellComposer, 0, 0);
                            // The label text comes from getDisplayLabel with the Context read from
                            // cellComposer.A(c4.i_2.b()) and the showKcals flag.
                            macroLabelWrapper(compact, macro.getDisplayLabel((Context) cellComposer.A(c4.i_2.b()), showKcals), cellComposer, 0);
                            k4.t_2.a(k4.s_2.g(modifier, k2.a_2.j(spacing)), cellComposer, 0, 0);
                            // Small widgets show the value in place of the percentage instead
                            if (!isSmall) {
                                // 24576 is 0x6000, which fills macroValue's hideTarget slot. The
                                // macroValue check then skips restartComposer.a(hideTarget), and
                                // the slot's 0x2000 bit already matches that function's skip
                                // pattern.
                                showMacroValue(compact, macro, showKcals, unit, false, cellComposer, 24576);
                            }
                            if (s_2.I()) {
                                s_2.P();
                            }
                        }

                        @Override
                        public Object invoke(Object scope, Object cellComposer, Object cellChanged) {
                            renderCell((k4.q_2) scope, (j_2) cellComposer, ((Number) cellChanged).intValue());
                            return i0_2.a;
                        }
                    }, rowComposer, 54), rowComposer, 3072, 2);
                    // Each branch calls H with its own key, and the single D() after the if pairs
                    // with whichever H ran; removing either call leaves them unmatched.
                    if (isSmall) {
                        rowComposer.H(-1431931038);
                        // Small widgets put the value at the row's end with hideTarget true, so it
                        // shows only the consumed amount and its unit.
                        showMacroValue(compact, macro, showKcals, unit, true, rowComposer, 24576);
                    } else {
                        rowComposer.H(-1431929088);
                        macroPercentageWrapper(compact, macro, showKcals, rowComposer, 0);
                    }
                    rowComposer.D();
                    if (s_2.I()) {
                        s_2.P();
                    }
                }

                @Override
                public Object invoke(Object scope, Object rowComposer, Object rowChanged) {
                    renderRow((k4.q_2) scope, (j_2) rowComposer, ((Number) rowChanged).intValue());
                    return i0_2.a;
                }
            }, restartComposer, 54), restartComposer, 3072, 2);
            if (s_2.I()) {
                s_2.P();
            }
        }
        o2_2 scope = restartComposer.j();
        if (scope != null) {
            // The captured changed and arguments are replayed unchanged, so a re-run sees the same
            // macro and flags as this call.
            scope.a((nextComposer, force) -> buildRowWithUpdate(compact, showKcals, unit, macro, changed, (j_2) nextComposer, (Integer) force));
        }
    }

    public static final void consumedDataTable(ConsumedInfo.Available info, j_2 composer, int changed) {
        j_2 restartComposer = composer.g(933407112);
        int dirty;
        // The single argument's slot is filled from restartComposer.u(info): 4 when that check is
        // true, 2 when it is false.
        if ((changed & 6) == 0) {
            dirty = (restartComposer.u(info) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((dirty & 3) == 2 && restartComposer.h()) {
            restartComposer.y();
        } else {
            if (s_2.I()) {
                s_2.Q(933407112, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.ConsumedDataTable (ConsumedDataTable.kt:32)");
            }
            boolean isSmall = WidgetSize.Companion.fromSize(((k2.c_2) restartComposer.A(c4.i_2.d())).k()) == WidgetSize.SMALL;
            // The macro list is read once, outside the column lambda; the loop below iterates this
            // captured list.
            List items = info.getData().getMacros();
            k4.c_2.a(null, 0, 0, d2.g_2.e(468849234, true, new q_2() {
                public final void renderColumn(d_2 $this$Column, j_2 columnComposer, int columnChanged) {
                    if (s_2.I()) {
                        s_2.Q(468849234, columnChanged, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.ConsumedDataTable.<anonymous> (ConsumedDataTable.kt:37)");
                    }
                    int index = 0;
                    for (Object item : items) {
                        int nextIndex = index + 1;
                        // Index becomes negative only after int overflow past Integer.MAX_VALUE
                        // rows, and in that case u_2.s() is called.
                        if (index < 0) {
                            u_2.s();
                        }
                        Macro macro = (Macro) item;
                        // Changed is 0, so buildRow checks compact, showKcals, unit and macro
                        // itself instead of trusting caller bits.
                        buildRowWrapper(info.isCompact(), info.getShowKcals(), info.getData().getUnit(), macro, columnComposer, 0);
                        columnComposer.H(-407447447);
                        // Separate every row from the next one, but not after the last
                        if (index < u_2.l(items)) {
                            // With three macros on a small compact widget, rows 0 and 1 are
                            // followed by a 4 dp spacer and row 2 by nothing. A larger widget gets
                            // dividers in the same places, and a small non-compact widget gets
                            // neither.
                            if (isSmall && info.isCompact()) {
                                columnComposer.H(-2126841229);
                                k4.t_2.a(k4.s_2.d(p_2.a_5, k2.a_2.j(4)), columnComposer, 0, 0);
                                columnComposer.D();
                            } else if (!isSmall) {
                                columnComposer.H(-2126838267);
                                addDivider(columnComposer, 0);
                                columnComposer.D();
                            } else {
                                // This branch calls H and D with nothing between them, so all
                                // three branches make the same paired calls.
                                columnComposer.H(-1507445525);
                                columnComposer.D();
                            }
                        }
                        // Closes the H(-407447447) opened before the last-row check, which happens
                        // for every row, the last included.
                        columnComposer.D();
                        index = nextIndex;
                    }
                    if (s_2.I()) {
                        s_2.P();
                    }
                }

                @Override
                public Object invoke(Object scope, Object columnComposer, Object columnChanged) {
                    renderColumn((d_2) scope, (j_2) columnComposer, ((Number) columnChanged).intValue());
                    return i0_2.a;
                }
            }, restartComposer, 54), restartComposer, 3072, 7);
            if (s_2.I()) {
                s_2.P();
            }
        }
        o2_2 scope = restartComposer.j();
        if (scope != null) {
            scope.a((nextComposer, force) -> consumedDataTableWithUpdate(info, changed, (j_2) nextComposer, (Integer) force));
        }
    }

    public static final void macroCircle(long color, j_2 composer, int changed) {
        j_2 restartComposer = composer.g(-1261952978);
        int dirty;
        if ((changed & 6) == 0) {
            // The long color is checked with restartComposer.d, so a new color value sets the 4
            // bit and forces a redraw.
            dirty = (restartComposer.d(color) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((dirty & 3) == 2 && restartComposer.h()) {
            restartComposer.y();
        } else {
            if (s_2.I()) {
                s_2.Q(-1261952978, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroCircle (ConsumedDataTable.kt:85)");
            }
            // The modifier applies k4.s_2.e with 12 dp, then c4.c_2.b with the color, then
            // e4.p_2.a with 6 dp, which is half of the 12.
            b_2.a(e4.p_2.a(c4.c_2.b(k4.s_2.e(p_2.a_5, k2.a_2.j(12)), color), k2.a_2.j(6)), null, ComposableSingletons.instance.getMacroCircleLambda(), restartComposer, 384, 2);
            if (s_2.I()) {
                s_2.P();
            }
        }
        o2_2 scope = restartComposer.j();
        if (scope != null) {
            scope.a((nextComposer, force) -> macroCircleWithUpdate(color, changed, (j_2) nextComposer, (Integer) force));
        }
    }

    public static final void macroLabel(boolean compact, String label, j_2 composer, int changed) {
        int dirty = changed;
        j_2 restartComposer = composer.g(-1100509488);
        if ((changed & 6) == 0) {
            dirty = (restartComposer.a(compact) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= restartComposer.G(label) ? 32 : 16;
        }
        // 0x13 keeps bit 0 and the low check bits of both slots. When the compact and label checks
        // are both false, dirty is 2|16 = 18 and the body is skipped if h() holds.
        if ((dirty & 0x13) == 18 && restartComposer.h()) {
            restartComposer.y();
        } else {
            if (s_2.I()) {
                s_2.Q(-1100509488, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroLabel (ConsumedDataTable.kt:95)");
            }
            // Label text uses p4.d_2.b.a(), while value and percentage use p4.d_2.b.c(). The flag
            // value forwards the compact slot (dirty & 0xe) and the label slot (dirty & 0x70),
            // together with the fixed 0x6000.
            HomeWidgetText.render(compact, label,
                    new p4.i_2(c4.r_2.a.a(restartComposer, c4.r_2.b).j(), k2.d_2.a(k2.e_2.a(12)), p4.d_2.d(p4.d_2.b.a()), null,
                    null, null, null, 120, null), null, 1, restartComposer, dirty & 0xe | 0x6000 | dirty & 0x70, 8);
            if (s_2.I()) {
                s_2.P();
            }
        }
        o2_2 scope = restartComposer.j();
        if (scope != null) {
            scope.a((nextComposer, force) -> macroLabelWithUpdate(compact, label, changed, (j_2) nextComposer, (Integer) force));
        }
    }

    public static final void macroPercentage(boolean compact, Macro macro, boolean showKcals, j_2 composer, int changed) {
        int dirty = changed;
        j_2 restartComposer = composer.g(-206671965);
        if ((changed & 6) == 0) {
            dirty = (restartComposer.a(compact) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= restartComposer.G(macro) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= restartComposer.a(showKcals) ? 256 : 128;
        }
        // With changed 0 and every check false, dirty is 2|16|128 = 146, which is exactly the
        // 0x93-masked value that allows skipping.
        if ((dirty & 0x93) == 146 && restartComposer.h()) {
            restartComposer.y();
        } else {
            if (s_2.I()) {
                s_2.Q(-206671965, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroPercentage (ConsumedDataTable.kt:127)");
            }
            // With showKcals set, the text is macro.getKcalPercentage() as given; otherwise
            // percentageText computes consumed over target. Only the compact slot (dirty & 0xe) is
            // forwarded here, not the text's slot.
            HomeWidgetText.render(compact, showKcals ? macro.getKcalPercentage() : percentageText(macro.getConsumed(), macro.getTarget()),
                    new p4.i_2(c4.r_2.a.a(restartComposer, c4.r_2.b).j(), k2.d_2.a(k2.e_2.a(12)), p4.d_2.d(p4.d_2.b.c()), null,
                    null, null, null, 120, null), null, 1, restartComposer, dirty & 0xe | 0x6000, 8);
            if (s_2.I()) {
                s_2.P();
            }
        }
        o2_2 scope = restartComposer.j();
        if (scope != null) {
            scope.a((nextComposer, force) -> macroPercentageWithUpdate(compact, macro, showKcals, changed, (j_2) nextComposer, (Integer) force));
        }
    }

    public static final void macroValue(boolean compact, Macro macro, boolean showKcals, String unit, boolean hideTarget, j_2 composer, int changed) {
        int dirty = changed;
        j_2 restartComposer = composer.g(1503947789);
        if ((changed & 6) == 0) {
            dirty = (restartComposer.a(compact) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= restartComposer.G(macro) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= restartComposer.a(showKcals) ? 256 : 128;
        }
        // ShownUnit starts as the caller's unit and is replaced by "g" whenever showKcals is
        // false, so the unit argument affects only the kcal text.
        String shownUnit = unit;
        if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.G(unit) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= restartComposer.a(hideTarget) ? 16384 : 8192;
        }
        // 9362 is 0x2492: bit 0 clear and every one of the five slots reporting its lower,
        // unchanged value.
        if ((dirty & 0x2493) == 9362 && restartComposer.h()) {
            restartComposer.y();
        } else {
            if (s_2.I()) {
                s_2.Q(1503947789, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroValue (ConsumedDataTable.kt:106)");
            }
            if (!showKcals) {
                shownUnit = "g";
            }
            String text;
            if (showKcals) {
                // A macro whose getKcals() is 250, shown with unit "kcal", yields "250 kcal"; no
                // parsing or formatting is applied.
                text = macro.getKcals() + " " + shownUnit;
            } else {
                // Consumed goes through z.r. A null result falls back to 0.0, so an unparseable
                // amount still prints through ao.b_2.a instead of failing.
                Double consumed = z.r(macro.getConsumed());
                Object value;
                if (consumed != null) {
                    value = ao.b_2.a(consumed);
                } else {
                    value = ao.b_2.a(Double.valueOf(0.0));
                }
                // The target string is appended exactly as stored, without parsing. Consumed
                // "12.5" with target "40" gives the formatted 12.5, then " / 40", then " g".
                if (!hideTarget) {
                    String target = macro.getTarget();
                    value = value + " / " + target;
                }
                text = value + " " + shownUnit;
            }
            HomeWidgetText.render(compact, text,
                    new p4.i_2(c4.r_2.a.a(restartComposer, c4.r_2.b).j(), k2.d_2.a(k2.e_2.a(12)), p4.d_2.d(p4.d_2.b.c()), null,
                    null, null, null, 120, null), null, 1, restartComposer, dirty & 0xe | 0x6000, 8);
            if (s_2.I()) {
                s_2.P();
            }
        }
        o2_2 scope = restartComposer.j();
        if (scope != null) {
            // All five arguments and the original changed are captured, so a re-run rebuilds the
            // same text.
            scope.a((nextComposer, force) -> macroValueWithUpdate(compact, macro, showKcals, unit, hideTarget, changed, (j_2) nextComposer, (Integer) force));
        }
    }

    /**
     * Consumed "30" with target "120" gives 30 / 120 * 100 = 25, so the result is "25%". "%.0f"
     * rounds, so 2 of 3 gives "67%". An unparseable consumed counts as 0 and gives "0%", and a
     * target that fails to parse or parses as zero gives "N/A". Locale.US fixes the number format
     * regardless of the device locale.
     */
    public static final String percentageText(String currentGrams, String currentTarget) {
        Double actual = z.r(currentGrams);
        Double target = z.r(currentTarget);
        double fallback = 0.0;
        // A missing or zero target leaves nothing to divide by
        r_2 values = x_2.a(actual, target == null || target.doubleValue() == 0.0 ? null : target);
        // x_2.a pairs the two values, and a() and b() read them back in the same order, so
        // numerator is actual and denominator is the filtered target.
        Double numerator = (Double) values.a();
        Double denominator = (Double) values.b();
        if (denominator == null) {
            return "N/A";
        }
        return String.format(Locale.US, "%.0f%%",
                (numerator != null ? numerator.doubleValue() : fallback) / denominator.doubleValue() * 100);
    }
}
