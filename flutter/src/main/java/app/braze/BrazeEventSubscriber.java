/*
 * On each trigger, passes the event to a_2.a and then calls o_2.a with the stored manager and a
 * null second argument.
 */
package app.braze;

import android.support.v4.media.session.a_2;

import com.braze.events.IEventSubscriber;
import com.braze.events.internal.s_2;
import com.braze.managers.o_2;

public final class BrazeEventSubscriber implements IEventSubscriber {
    public final o_2 manager;

    public BrazeEventSubscriber(o_2 manager) {
        this.manager = manager;
    }

    @Override
    public final void trigger(Object event) {
        o_2 manager = this.manager;
        a_2.a(event);
        o_2.a(manager, (s_2) null);
    }
}
