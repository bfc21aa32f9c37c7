/*
 * Keeps a focus state for a modifier node and reacts to two callbacks, M() and x(), according to
 * that state. When the state is Active or Captured, the focus owner's m(true) is called; when it
 * is ActiveParent or Inactive, d0() runs. Y() and d0() use the same walk: start at this.m().H()
 * and follow H() links, then climb to each ancestor via e0(), starting again from that ancestor's
 * b0().o(). c0() gets Y()'s result through z0_2.a and the FocusTargetModifierNode$a lambda, which
 * writes it into the y_2 it receives.
 */
package androidx.compose.ui.focus;

import g6.y_2;

import i1.c0_2;
import i1.o0_2;
import i1.s0_2;
import i1.w0_2;
import i1.y0_2;
import i1.z0_2;

public final class FocusTargetModifierNode extends q0.g_2.c_2 implements y0_2, h1.h_2 {
   /**
    * The current state. The constructor sets it to Inactive, e0() replaces it, and M() resets it
    * to Inactive when leaving ActiveParent.
    */
   private t0.i_2 x;

   public final void c0() {
      t0.h_2 prevState = this.a0();
      if (prevState == t0.i_2.Active || prevState == t0.i_2.Captured) {
         y_2 focusProperties = new y_2();
         z0_2.a(this, new FocusTargetModifierNode$a(focusProperties, this));
         // The lambda stores Y()'s result in this field, so the cast to f_2 matches Y()'s return
         // type.
         f_2 properties = (f_2) focusProperties.a;
         if (!properties.m()) {
            i1.i_2.i(this).getFocusOwner().m(true);
         }
      } else if (prevState != t0.i_2.ActiveParent) {
         t0.i_2 ignored = t0.i_2.Active;
      }

   }

   public final t0.h_2 a0() {
      return this.x;
   }

   public final t0.i_2 b0() {
      return this.x;
   }

   // Hands every focus event node among the ancestors, focus targets excluded, to the focus owner.
   public final void d0() {
      // A node passes the mask test if it has either bit, but nodes that also carry the
      // w0_2.a(1024) bit are skipped below. Only nodes with the w0_2.a(4096) bit and without the
      // w0_2.a(1024) bit reach the focus owner.
      int mask = w0_2.a(4096) | w0_2.a(1024);
      // Throws IllegalStateException before any walking when this.m().J() is false.
      if (!this.m().J()) {
         throw new IllegalStateException("Check failed.".toString());
      }

      q0.g_2.c_2 currentNode = this.m().H();
      c0_2 ancestor = i1.i_2.h(this);
      while (ancestor != null) {
         // An ancestor is scanned only when its b0().l().B() shares a bit with the mask; otherwise
         // the walk climbs straight on.
         if ((ancestor.b0().l().B() & mask) != 0) {
            for (; currentNode != null; currentNode = currentNode.H()) {
               if ((currentNode.F() & mask) != 0 && (w0_2.a(1024) & currentNode.F()) == 0) {
                  // Every node that qualifies must be a t0.a_2, otherwise the walk throws.
                  if (!(currentNode instanceof t0.a_2)) {
                     throw new IllegalStateException("Check failed.".toString());
                  }

                  i1.i_2.i(this).getFocusOwner().d((t0.a_2) currentNode);
               }
            }
         }

         ancestor = ancestor.e0();
         if (ancestor != null) {
            s0_2 nodes = ancestor.b0();
            if (nodes != null) {
               currentNode = nodes.o();
               continue;
            }
         }

         // If an ancestor has no node list, currentNode becomes null, so the next pass scans
         // nothing and just climbs.
         currentNode = null;
      }
   }

   public final void e0(t0.i_2 state) {
      this.x = state;
   }

   // Collects the focus properties of the ancestors up to the nearest focus target.
   public final f_2 Y() {
      g_2 properties = new g_2();
      int mask = w0_2.a(2048) | w0_2.a(1024);
      if (!this.m().J()) {
         throw new IllegalStateException("Check failed.".toString());
      }

      q0.g_2.c_2 currentNode = this.m().H();
      c0_2 ancestor = i1.i_2.h(this);
      while (ancestor != null) {
         if ((ancestor.b0().l().B() & mask) != 0) {
            for (; currentNode != null; currentNode = currentNode.H()) {
               if ((currentNode.F() & mask) != 0) {
                  // The first qualifying node with the w0_2.a(1024) bit ends the walk and returns
                  // what was collected so far. For example, if the walk meets A with the 2048 bit
                  // and then B with the 1024 bit, only A's v() is applied.
                  if ((w0_2.a(1024) & currentNode.F()) != 0) {
                     return properties;
                  }

                  if (!(currentNode instanceof t0.f_2)) {
                     throw new IllegalStateException("Check failed.".toString());
                  }

                  ((t0.f_2) currentNode).v(properties);
               }
            }
         }

         ancestor = ancestor.e0();
         if (ancestor != null) {
            s0_2 nodes = ancestor.b0();
            if (nodes != null) {
               currentNode = nodes.o();
               continue;
            }
         }

         currentNode = null;
      }

      // Reached only when the ancestors run out before any w0_2.a(1024) node is met.
      return properties;
   }

   @Override
   public void M() {
      t0.h_2 state = this.a0();
      if (state != t0.i_2.Active && state != t0.i_2.Captured) {
         if (state == t0.i_2.ActiveParent) {
            // From ActiveParent, d0() runs and the state then drops to Inactive. From Inactive,
            // d0() runs and the state stays as it is.
            this.d0();
            this.x = t0.i_2.Inactive;
         } else if (state == t0.i_2.Inactive) {
            this.d0();
         }

      } else {
         i1.i_2.i(this).getFocusOwner().m(true);
      }
   }

   @Override
   public void x() {
      t0.h_2 previousState = this.a0();
      this.c0();
      // t0.b_2.b(this) runs only when g6.m_2.a returns false for the states read before and after
      // c0().
      if (!g6.m_2.a(previousState, this.a0())) {
         t0.b_2.b(this);
      }

   }

   public final g1.c_2 Z() {
      // Always returns null; the looked-up value is only passed to b_2.a.
      android.support.v4.media.session.b_2.a(this.a(g1.d_2.a()));
      return null;
   }

   public FocusTargetModifierNode() {
      super();
      this.x = t0.i_2.Inactive;
   }

   /**
    * A stateless singleton element. a() builds a fresh Inactive node, and c() returns the given
    * node unchanged. equals() compares by identity and hashCode() is constant, so only the
    * instance a equals itself.
    */
   public static final class FocusTargetModifierElement extends o0_2 {
      public static final FocusTargetModifierNode.FocusTargetModifierElement a = new FocusTargetModifierNode.FocusTargetModifierElement();

      private FocusTargetModifierElement() {
      }

      @Override
      public FocusTargetModifierNode a() {
         return new FocusTargetModifierNode();
      }

      public FocusTargetModifierNode f(FocusTargetModifierNode node) {
         return node;
      }

      @Override
      public q0.g_2.c_2 c(q0.g_2.c_2 node) {
         return this.f((FocusTargetModifierNode) node);
      }

      @Override
      public boolean equals(Object other) {
         return other == this;
      }

      @Override
      public int hashCode() {
         return 1739042953;
      }
   }
}
