package androidx.compose.ui.focus;

import g6.y_2;

import r5.u_2;

/**
 * Callback built by c0. Each run overwrites the shared reference with a fresh Y() result.
 */
final class FocusTargetModifierNode$a extends g6.n_2 implements f6.a_2 {
   final y_2 val$b;
   final FocusTargetModifierNode val$c;

   // Stores the node's current focus properties in the shared reference.
   public final void a() {
      val$b.a = val$c.Y();
   }

   @Override
   public Object n()
{
      this.a();
      return u_2.a;
}
   FocusTargetModifierNode$a(y_2 ref, FocusTargetModifierNode node) {
      super(0);
      this.val$b = ref;
      this.val$c = node;
   }
}
