/*
 * Keeps three shared renderer objects and hands them out through instance getters, each wrapped
 * once by g_2.c with its own integer key, a false flag and a stateless singleton. DividerLambda
 * draws a box whose content is getEmptyLambda(). EmptyLambda and MacroCircleLambda draw nothing
 * between their guarded s_2.Q and s_2.P calls. Every renderer's invoke unboxes its generic
 * arguments, calls render and returns i0_2.a.
 */
package app.macro;

import c4.c_2;
import c4.r_2;

import d2.g_2;

import jn.i0_2;

import k4.b_2;

import w1.j_2;
import w1.s_2;

import xn.p_2;

public final class ComposableSingletons {
    public static final ComposableSingletons instance = new ComposableSingletons();

    /**
     * Each key given to g_2.c equals the key its renderer passes to s_2.Q, here -1937101240 for
     * EmptyLambda, so change both together.
     */
    public static p_2 emptyLambda = g_2.c(-1937101240, false, EmptyLambda.instance);

    public static p_2 dividerLambda = g_2.c(-1050797974, false, DividerLambda.instance);

    public static p_2 macroCircleLambda = g_2.c(349494928, false, MacroCircleLambda.instance);

    public final p_2 getDividerLambda() {
        return dividerLambda;
    }

    public final p_2 getEmptyLambda() {
        return emptyLambda;
    }

    public final p_2 getMacroCircleLambda() {
        return macroCircleLambda;
    }

    /** Draws a full-width, one-dp high line filled with a theme color. */
    public static final class DividerLambda implements p_2 {
        public static final DividerLambda instance = new DividerLambda();

        public final void render(j_2 composer, int changed) {
            // Drawing is skipped only when the low two bits of changed equal 2 and composer.h()
            // holds, in which case composer.y() runs instead; changed 0 or 3, for example, always
            // draws.
            if ((changed & 3) == 2 && composer.h()) {
                composer.y();
                return;
            }
            if (s_2.I()) {
                s_2.Q(-1050797974, changed, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.ComposableSingletons$ConsumedDataTableKt.lambda$-1050797974.<anonymous> (ConsumedDataTable.kt:80)");
            }
            // The modifier chains k4.s_2.c, then k4.s_2.d with k2.a_2.j(1), then c_2.a with the
            // color from r_2.a.a(composer, r_2.b).i(); the shared empty singleton is the content,
            // so no new lambda is built per draw.
            b_2.a(c_2.a(k4.s_2.d(k4.s_2.c(c4.p_2.a_5), k2.a_2.j(1)), r_2.a.a(composer, r_2.b).i()), null, ComposableSingletons.instance.getEmptyLambda(), composer, 384, 2);
            if (s_2.I()) {
                s_2.P();
            }
        }

        @Override
        public Object invoke(Object composer, Object changed) {
            // Changed is unboxed through Number, so any boxed numeric type works, but a composer
            // that is not a j_2 throws ClassCastException.
            render((j_2) composer, ((Number) changed).intValue());
            return i0_2.a;
        }
    }

    /**
     * DividerLambda passes this renderer as its box content; its body runs only the guarded trace
     * calls.
     */
    public static final class EmptyLambda implements p_2 {
        public static final EmptyLambda instance = new EmptyLambda();

        public final void render(j_2 composer, int changed) {
            if ((changed & 3) == 2 && composer.h()) {
                composer.y();
                return;
            }
            if (s_2.I()) {
                s_2.Q(-1937101240, changed, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.ComposableSingletons$ConsumedDataTableKt.lambda$-1937101240.<anonymous> (ConsumedDataTable.kt:81)");
            }
            if (s_2.I()) {
                s_2.P();
            }
        }

        @Override
        public Object invoke(Object composer, Object changed) {
            render((j_2) composer, ((Number) changed).intValue());
            return i0_2.a;
        }
    }

    /**
     * macroCircle uses this renderer as the content of its colored box; like EmptyLambda it draws
     * no children.
     */
    public static final class MacroCircleLambda implements p_2 {
        public static final MacroCircleLambda instance = new MacroCircleLambda();

        public final void render(j_2 composer, int changed) {
            if ((changed & 3) == 2 && composer.h()) {
                composer.y();
                return;
            }
            if (s_2.I()) {
                s_2.Q(349494928, changed, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.ComposableSingletons$ConsumedDataTableKt.lambda$349494928.<anonymous> (ConsumedDataTable.kt:90)");
            }
            if (s_2.I()) {
                s_2.P();
            }
        }

        @Override
        public Object invoke(Object composer, Object changed) {
            render((j_2) composer, ((Number) changed).intValue());
            return i0_2.a;
        }
    }
}
