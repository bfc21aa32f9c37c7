/*
 * Draws a macro summary for a consumed-food widget as a ring image plus text. MacroCircleWithText
 * puts the circle and then the text inside a container that is given an action built from
 * OpenDailyReportAction. MacroCircle keeps the macros with positive kcal and pairs each kcal with
 * a value derived from its kcal-per-gram. It hands those pairs to createMacroCircleBitmap, which
 * draws proportional arcs onto a bitmap whose size follows the device font scale. MacroText shows
 * the total and a caption. Each composable registers a render callback so it can be re-run later
 * with the same info.
 */
package app.macro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import c4.p_2;
import c4.r_2;
import c4.t_2;

import com.fenrovo.fenrovo.homewidget.widgets.consumed.actions.OpenDailyReportAction;
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo;
import com.fenrovo.fenrovo.homewidget.widgets.consumed.Macro;

import composables.WidgetTextKt;

import d2.g_2;

import f4.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import k4.d_2;

import kn.d0_2;
import kn.u_2;
import kn.v_2;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import nn.b_2;

import resources.Strings;

import w1.s_2;
import w1.x1_2;

public abstract class MacroCircleWithTextKt {
   /**
    * Renders the ring bitmap for info, using the Context from the composer to load the localized
    * description passed with it.
    */
   public static final void MacroCircle(final ConsumedInfo.Available info, Composer composer, final int changed) {
      composer = composer.g(-597814347);
      int dirty;
      // When the caller left bits 1 and 2 of changed clear, dirty records whether composer.u(info)
      // reported a change (4) or not (2). Otherwise the caller's bits are used as given.
      if ((changed & 6) == 0) {
         if (composer.u(info)) {
            dirty = 4;
         } else {
            dirty = 2;
         }

         dirty |= changed;
      } else {
         dirty = changed;
      }

      // The body is skipped, through composer.y(), only when the low two bits of dirty equal 2 and
      // composer.h() returns true.
      if ((dirty & 3) != 2 || !composer.h()) {
         if (s_2.I()) {
            s_2.Q(-597814347, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroCircle (MacroCircleWithText.kt:40)");
         }

         boolean isComplete = info.isComplete();
         // Fixed drawing order of the macro arcs
         Iterable sortedMacros = d0_2.G0(info.getData().getMacros(), new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
               String label = ((Macro)first).getLabel();
               // Each comparison ranks both labels by their position in this array, so fat comes
               // before protein, netCarbs and alcohol.
               String[] order = new String[]{"fat", "protein", "netCarbs", "alcohol"};
               Integer index = u_2.m(order).indexOf(label);
               return b_2.d(index, u_2.m(order).indexOf(((Macro)second).getLabel()));
            }
         });
         Collection positiveMacros = new ArrayList();
         Iterator iterator = sortedMacros.iterator();

         while(iterator.hasNext()) {
            Object macro = iterator.next();
            // Keeping only positive kcal keeps zero-kcal macros out of the arcs and their total.
            // If every macro is zero, the list ends up empty and the bitmap falls back to a single
            // full ring. A kcal string that does not parse throws NumberFormatException here.
            if (Float.parseFloat(((Macro)macro).getKcal()) > 0.0F) {
               positiveMacros.add(macro);
            }
         }

         List kcalColorPairs = new ArrayList(v_2.t(positiveMacros, 10));
         iterator = positiveMacros.iterator();

         while(iterator.hasNext()) {
            Macro macro = (Macro)iterator.next();
            // Each pair holds the kcal as its first element and, as its second, a value built from
            // getKcalPerGram. createMacroCircleBitmap reads these back as a Number and an h2.a_2
            // colour.
            kcalColorPairs.add(TuplesKt.to(Float.parseFloat(macro.getKcal()), h2.a_2.e(macro.getKcalPerGram())));
         }

         // The defaults mask 124 (4+8+16+32+64) sets every optional flag, so the five 0.0F
         // arguments are ignored in favour of the built-in sizes, strokes and gap.
         t_2.a(t_2.c(createMacroCircleBitmap(isComplete, kcalColorPairs, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, composer, 0, 124)), ((Context)composer.A(c4.i_2.b())).getString(Strings.macroCircleDescription), null, 0, null, composer, 0, 28);
         if (s_2.I()) {
            s_2.P();
         }
      } else {
         composer.y();
      }

      ScopeUpdateScope scope = composer.j();
      if (scope != null) {
         // The callback re-enters renderMacroCircle with the same info and the original changed
         // value. It ignores the scope flags it is given.
         scope.updateScope((nextComposer, scopeFlags) -> renderMacroCircle(info, changed, nextComposer, scopeFlags));
      }

   }

   /**
    * Lays out the circle and the text together in one container, with no skipping logic beyond the
    * same dirty check used by MacroCircle.
    */
   public static final void MacroCircleWithText(final ConsumedInfo.Available info, Composer composer, final int changed) {
      composer = composer.g(-2130962718);
      int dirty;
      if ((changed & 6) == 0) {
         if (composer.u(info)) {
            dirty = 4;
         } else {
            dirty = 2;
         }

         dirty |= changed;
      } else {
         dirty = changed;
      }

      if ((dirty & 3) != 2 || !composer.h()) {
         if (s_2.I()) {
            s_2.Q(-2130962718, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroCircleWithText (MacroCircleWithText.kt:34)");
         }

         k4.b_2.a(d4.b_2.a(p_2.a_5, f_2.a(OpenDailyReportAction.class, d4.e_2.a())), k4.a_2.c.b(), g_2.e(451084740, true, new Function2() {
            public final void invoke(Composer content, int contentChanged) {
               if ((contentChanged & 3) == 2 && content.h()) {
                  content.y();
               } else {
                  if (s_2.I()) {
                     s_2.Q(451084740, contentChanged, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroCircleWithText.<anonymous> (MacroCircleWithText.kt:35)");
                  }

                  // Circle first, then text, so the text is emitted after the ring in the
                  // container's content.
                  MacroCircleWithTextKt.showMacroCircle(info, content, 0);
                  MacroCircleWithTextKt.showMacroText(info, content, 0);
                  if (s_2.I()) {
                     s_2.P();
                  }
               }

            }

            @Override
            public Object invoke(Object innerComposer, Object innerChanged) {
               invoke((Composer)innerComposer, ((Number)innerChanged).intValue());
               return Unit.INSTANCE;
            }
         }, composer, 54), composer, k4.a_2.d << 3 | 384, 0);
         if (s_2.I()) {
            s_2.P();
         }
      } else {
         composer.y();
      }

      ScopeUpdateScope scope = composer.j();
      if (scope != null) {
         scope.updateScope((nextComposer, scopeFlags) -> renderMacroCircleWithText(info, changed, nextComposer, scopeFlags));
      }

   }

   /**
    * Stacks the total above the caption and adds a spacer between them only for completed info.
    */
   public static final void MacroText(final ConsumedInfo.Available info, Composer composer, final int changed) {
      composer = composer.g(-1039698568);
      int dirty;
      if ((changed & 6) == 0) {
         if (composer.u(info)) {
            dirty = 4;
         } else {
            dirty = 2;
         }

         dirty |= changed;
      } else {
         dirty = changed;
      }

      if ((dirty & 3) != 2 || !composer.h()) {
         if (s_2.I()) {
            s_2.Q(-1039698568, dirty, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroText (MacroCircleWithText.kt:53)");
         }

         byte verticalAlignment = 0;
         k4.c_2.a(null, verticalAlignment, k4.a_2.c.d(), g_2.e(1293925826, true, new Function3() {
            public final void invoke(d_2 columnScope, Composer content, int contentChanged) {
               if (s_2.I()) {
                  s_2.Q(1293925826, contentChanged, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.MacroText.<anonymous> (MacroCircleWithText.kt:54)");
               }

               // The total is cast to int, which truncates rather than rounds; for example, 1234.9
               // is shown as "1234".
               WidgetTextKt.WidgetText(info.isComplete(), String.valueOf((int)info.getData().getTotal()), new p4.i_2(r_2.a.a(content, r_2.b).j(), k2.d_2.a(k2.e_2.a(16)), p4.d_2.d(p4.d_2.b.a()), null, p4.e_2.f(p4.e_2.b.a()), null, null, 104, null), null, 0, content, 0, 24);
               // The H/D pair wraps the conditional element, so this group is opened and closed
               // whether or not the spacer is added.
               content.H(-2077789815);
               if (info.isComplete()) {
                  k4.t_2.a(k4.s_2.d(p_2.a_5, k2.a_2.j(4)), content, 0, 0);
               }

               content.D();
               // The caption is set at size 12, smaller than the size-16 total above it, and both
               // texts receive isComplete.
               WidgetTextKt.WidgetText(info.isComplete(), info.getData().getCaption(), new p4.i_2(r_2.a.a(content, r_2.b).j(), k2.d_2.a(k2.e_2.a(12)), p4.d_2.d(p4.d_2.b.c()), null, p4.e_2.f(p4.e_2.b.a()), null, null, 104, null), null, 0, content, 0, 24);
               if (s_2.I()) {
                  s_2.P();
               }

            }

            @Override
            public Object invoke(Object scope, Object innerComposer, Object innerChanged) {
               invoke((d_2)scope, (Composer)innerComposer, ((Number)innerChanged).intValue());
               return Unit.INSTANCE;
            }
         }, composer, 54), composer, 3072, 3);
         if (s_2.I()) {
            s_2.P();
         }
      } else {
         composer.y();
      }

      ScopeUpdateScope scope = composer.j();
      if (scope != null) {
         scope.updateScope((nextComposer, scopeFlags) -> renderMacroText(info, changed, nextComposer, scopeFlags));
      }

   }

   /**
    * Each bit in defaults from 4 to 64 replaces the matching parameter with its built-in value.
    * The H call here is matched by the D call just before the return.
    */
   public static final Bitmap createMacroCircleBitmap(boolean isComplete, List macros, float minSize, float maxSize, float minStrokeWidth, float maxStrokeWidth, float gap, Composer composer, int changed, int defaults) {
      composer.H(-223257345);
      float smallSize = minSize;
      if ((defaults & 4) != 0) {
         smallSize = 190.0F;
      }

      float largeSize = maxSize;
      if ((defaults & 8) != 0) {
         largeSize = 310.0F;
      }

      float thinStroke = minStrokeWidth;
      if ((defaults & 16) != 0) {
         thinStroke = 15.0F;
      }

      float thickStroke = maxStrokeWidth;
      if ((defaults & 32) != 0) {
         thickStroke = 26.0F;
      }

      float arcGap = gap;
      if ((defaults & 64) != 0) {
         arcGap = 2.0F;
      }

      if (s_2.I()) {
         s_2.Q(-223257345, changed, -1, "com.fenrovo.fenrovo.homewidget.widgets.consumed.composables.drawMacroCircle (MacroCircleWithText.kt:79)");
      }

      // 0 at font scale 0.85, 1 at font scale 2.0
      float fontScaleFraction = fo.e_2.h((((Context)composer.A(c4.i_2.b())).getResources().getConfiguration().fontScale - 0.85F) / 1.15F, 0.0F, 1.0F);
      // At font scale 1.0 the fraction is 0.15/1.15 ≈ 0.130. That gives a size of 190 + 120×0.130
      // ≈ 205.6, truncated to 205 px, and a stroke of 15 + 11×0.130 ≈ 16.4 px.
      int size = (int)lerp(smallSize, largeSize, fontScaleFraction);
      float strokeWidth = lerp(thinStroke, thickStroke, fontScaleFraction);
      Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // Flag value 1 is Paint.ANTI_ALIAS_FLAG, which keeps the arc edges smooth.
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
      // BUTT caps end each arc exactly at its sweep. Round or square caps would extend half a
      // stroke into the gaps between arcs.
      paint.setStrokeCap(Paint.Cap.BUTT);
      // A stroke is centred on its path, so insetting by half its width keeps the whole ring
      // inside the bitmap.
      float inset = strokeWidth / 2.0F;
      RectF bounds = new RectF(inset, inset, (float)size - inset, (float)size - inset);
      Collection kcalValues = new ArrayList(v_2.t(macros, 10));
      Iterator kcalIterator = macros.iterator();

      while(kcalIterator.hasNext()) {
         kcalValues.add(((Number)((Pair)kcalIterator.next()).c()).floatValue());
      }

      float totalKcal = d0_2.H0(kcalValues);
      // An empty list or completed info draws one full 360° ring in a single colour instead of
      // per-macro arcs.
      if (macros.isEmpty() || isComplete) {
         paint.setColor(h2.b_2.f(r_2.a.a(composer, r_2.b).d().a((Context)composer.A(c4.i_2.b()))));
         canvas.drawArc(bounds, 0.0F, 360.0F, false, paint);
      } else {
         // On an Android canvas, −90° is the top of the circle and angles grow clockwise, so the
         // first arc starts at twelve o'clock.
         float startAngle = -90.0F;
         Iterator macroIterator = macros.iterator();

         while(macroIterator.hasNext()) {
            Pair pair = (Pair)macroIterator.next();
            float kcal = ((Number)pair.a()).floatValue();
            long color = ((h2.a_2)pair.b()).s();
            float sweepAngle;
            // This guard avoids dividing by zero when the total is not positive; every sweep then
            // becomes −arcGap and nothing is drawn.
            if (totalKcal > 0.0F) {
               sweepAngle = kcal / totalKcal;
            } else {
               sweepAngle = 0.0F;
            }

            // For kcal 300 and 100 (total 400) with a gap of 2, the sweeps are 270−2 = 268° from
            // −90° and 90−2 = 88° from 180°.
            sweepAngle = sweepAngle * 360.0F - arcGap;
            // A slice whose share of 360° is no larger than the gap is not drawn.
            if (sweepAngle > 0.0F) {
               paint.setColor(h2.b_2.f(color));
               canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
            }

            // The start always advances by share×360, including for skipped slices, so later arcs
            // keep their positions and the gap sits after each arc.
            startAngle += sweepAngle + arcGap;
         }
      }

      if (s_2.I()) {
         s_2.P();
      }

      composer.D();
      return bitmap;
   }

   /**
    * Fraction 0 returns start and 1 returns stop. Values outside 0 to 1 extrapolate rather than
    * clamp.
    */
   public static final float lerp(float start, float stop, float fraction) {
      return (stop - start) * fraction + start;
   }

   /**
    * Re-invokes MacroCircle with the captured info and changed passed through x1_2.a after setting
    * its lowest bit.
    */
   public static final Unit renderMacroCircle(ConsumedInfo.Available info, int changed, Composer composer, int scopeFlags) {
      MacroCircle(info, composer, x1_2.a(changed | 1));
      return Unit.INSTANCE;
   }

   public static final Unit renderMacroCircleWithText(ConsumedInfo.Available info, int changed, Composer composer, int scopeFlags) {
      MacroCircleWithText(info, composer, x1_2.a(changed | 1));
      return Unit.INSTANCE;
   }

   public static final Unit renderMacroText(ConsumedInfo.Available info, int changed, Composer composer, int scopeFlags) {
      MacroText(info, composer, x1_2.a(changed | 1));
      return Unit.INSTANCE;
   }

   /**
    * Passes changed through unmodified, unlike the render callbacks.
    */
   public static final void showMacroCircle(ConsumedInfo.Available info, Composer composer, int changed) {
      MacroCircle(info, composer, changed);
   }

   public static final void showMacroText(ConsumedInfo.Available info, Composer composer, int changed) {
      MacroText(info, composer, changed);
   }
}
