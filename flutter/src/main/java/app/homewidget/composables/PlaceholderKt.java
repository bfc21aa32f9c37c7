/*
 * Draws a box filled with surfaceColor inside a column, optionally followed by a spacer. Arguments
 * the caller leaves out are flagged in $default (1 height, 2 width, 4 spacing, 8 modifier, 16
 * color) and filled in between composer.w() and composer.q(). Like the table functions, it folds
 * argument checks into $dirty, skips when nothing changed, and registers a restart lambda carrying
 * the resolved values.
 */
package app.homewidget.composables;

import android.content.Context;

import c4.i_2;
import c4.p_2;
import c4.r_2;

import d2.g_2;

import jn.i0_2;

import k2.a_2;

import k4.d_2;

import w1.j_2;
import w1.o2_2;
import w1.s_2;
import w1.x1_2;

import xn.q_2;

import yn.t_2;

public abstract class PlaceholderKt {
    /**
     * Example: RowColumnContent calls with $default 7, so height, width and spacing take their
     * defaults (12, 32, none), while its modifier and color are used as given. The box then gets
     * that modifier plus a 12-unit height.
     */
    public static final void placeholder(float height, float width, a_2 spacing, p_2 modifier, long surfaceColor, j_2 composer, final int $changed, final int $default) {
        int $dirty = $changed;
        a_2 spacingValue;
        p_2 modifierValue;
        j_2 startedComposer = composer.g(1976990896);
        int heightDefault = $default & 1;
        // A defaulted argument sets both of its bits (6 here, 48 for width) without asking the
        // composer.
        if (heightDefault != 0) {
            $dirty = $changed | 6;
        } else if (($changed & 6) == 0) {
            $dirty = (startedComposer.b(height) ? 4 : 2) | $changed;
        }
        int widthDefault = $default & 2;
        if (widthDefault != 0) {
            $dirty |= 48;
        } else if (($changed & 48) == 0) {
            $dirty |= startedComposer.b(width) ? 32 : 16;
        }
        int spacingDefault = $default & 4;
        if (spacingDefault != 0) {
            $dirty |= 384;
            spacingValue = spacing;
        } else if (($changed & 384) == 0) {
            spacingValue = spacing;
            $dirty |= startedComposer.G(spacing) ? 256 : 128;
        } else {
            spacingValue = spacing;
        }
        int modifierDefault = $default & 8;
        if (modifierDefault != 0) {
            $dirty |= 3072;
            modifierValue = modifier;
        } else if (($changed & 3072) == 0) {
            modifierValue = modifier;
            $dirty |= startedComposer.G(modifier) ? 2048 : 1024;
        } else {
            modifierValue = modifier;
        }
        if (($changed & 24576) == 0) {
            // The color bit is 16384 only when the color was supplied and composer.d reports it
            // changed; a defaulted color always gets 8192.
            $dirty |= (($default & 16) == 0 && startedComposer.d(surfaceColor)) ? 16384 : 8192;
        }
        // 9362 is 2+16+128+1024+8192, the unchanged bit of all five arguments with bit 1 clear,
        // and mask 9363 adds bit 1. Composing is skipped only in that case and when composer.h()
        // is true.
        if (($dirty & 9363) != 9362 || !startedComposer.h()) {
            startedComposer.w();
            // When bit 1 of $changed is set and composer.C() is false, defaults are not recomputed
            // and the incoming values stand. A defaulted color then clears bits 8192, 16384 and
            // 32768 through the & with -57345.
            if (($changed & 1) != 0 && !startedComposer.C()) {
                startedComposer.y();
                if (($default & 16) != 0) {
                    $dirty &= -57345;
                }
            } else {
                // Defaults: 12dp high, 32dp wide, no spacing, no modifier, theme color.
                if (heightDefault != 0) {
                    height = a_2.j(12);
                }
                if (widthDefault != 0) {
                    width = a_2.j(32);
                }
                if (spacingDefault != 0) {
                    spacingValue = null;
                }
                if (modifierDefault != 0) {
                    modifierValue = null;
                }
                if (($default & 16) != 0) {
                    // The default color is f() resolved against the Context from
                    // composer.A(i_2.b()); its $dirty bits are cleared as in the branch above.
                    surfaceColor = r_2.a.a(startedComposer, r_2.b).f().a((Context) startedComposer.A(i_2.b()));
                    $dirty &= -57345;
                }
            }
            startedComposer.q();
            if (s_2.I()) {
                s_2.Q(1976990896, $dirty, -1, "com.fenrovo.fenrovo.homewidget.composables.Placeholder (Placeholder.kt:26)");
            }
            // These final copies let the anonymous column body capture the values resolved after
            // defaults.
            final p_2 contentModifier = modifierValue;
            final float contentHeight = height;
            final float contentWidth = width;
            final long contentColor = surfaceColor;
            final a_2 contentSpacing = spacingValue;
            k4.c_2.a(null, 0, 0, g_2.e(671754406, true, new q_2() {
                @Override
                public Object invoke(Object o, Object o1, Object o2) {
                    content((d_2) o, (j_2) o1, ((Number) o2).intValue());
                    return i0_2.a;
                }

                public final void content(d_2 $this$Column, j_2 columnComposer, int changed) {
                    p_2 boxModifier;
                    t_2.e($this$Column, "$this$Column");
                    if (s_2.I()) {
                        s_2.Q(671754406, changed, -1, "com.fenrovo.fenrovo.homewidget.composables.Placeholder.<anonymous> (Placeholder.kt:27)");
                    }
                    // A given modifier only gets the height; otherwise the box gets a fixed size.
                    p_2 sourceModifier = contentModifier;
                    if (sourceModifier == null || (boxModifier = sourceModifier.d(k4.s_2.d(p_2.a_5, contentHeight))) == null) {
                        boxModifier = k4.s_2.f(p_2.a_5, contentWidth, contentHeight);
                    }
                    k4.b_2.a(e4.p_2.a(c4.c_2.b(boxModifier, contentColor), a_2.j(3)), k4.a_2.c.b(), PlaceholderLambdas.INSTANCE.boxContent(), columnComposer, k4.a_2.d << 3 | 0x180, 0);
                    a_2 spacingAfter = contentSpacing;
                    // The spacer height comes from spacingAfter.o(). It is composed only for a
                    // non-null spacing, so calls with the spacing defaulted get no spacer.
                    if (spacingAfter != null) {
                        k4.t_2.a(k4.s_2.d(p_2.a_5, spacingAfter.o()), columnComposer, 0, 0);
                    }
                    if (s_2.I()) {
                        s_2.P();
                    }
                }
            }, startedComposer, 54), startedComposer, 3072, 7);
            if (s_2.I()) {
                s_2.P();
            }
        } else {
            startedComposer.y();
        }
        // The restart lambda passes these resolved values along with the caller's original
        // $default, and $changed with bit 1 set.
        final float restartWidth = width;
        final a_2 restartSpacing = spacingValue;
        final p_2 restartModifier = modifierValue;
        final long restartColor = surfaceColor;
        o2_2 scope = startedComposer.j();
        if (scope != null) {
            final float restartHeight = height;
            scope.a((restartComposer, force) -> placeholder$lambda$0(restartHeight, restartWidth, restartSpacing, restartModifier, restartColor, $changed, $default, (j_2) restartComposer, (Integer) force));
        }
    }

    public static final i0_2 placeholder$lambda$0(float height, float width, a_2 spacing, p_2 modifier, long surfaceColor, int $changed, int $default, j_2 composer, int force) {
        placeholder(height, width, spacing, modifier, surfaceColor, composer, x1_2.a($changed | 1), $default);
        return i0_2.a;
    }
}
