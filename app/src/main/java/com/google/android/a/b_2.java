/*
 * Binder stub that is its own IInterface and routes incoming transactions to N0, checking the
 * interface token on application-range codes.
 */
package com.google.android.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b_2 extends Binder implements IInterface {

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user call transaction are offered to the framework first
        if (code <= 16777215) {
            // enforceInterface throws SecurityException when the parcel carries a different
            // descriptor, so N0 is not reached with a mismatched token for these codes.
            data.enforceInterface(getInterfaceDescriptor());
            return N0(code, data, reply);
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        } else {
            return N0(code, data, reply);
        }
    }

    // Overridden by concrete stubs
    public boolean N0(int code, Parcel data, Parcel reply) {
        // throw null raises NullPointerException, so any call that reaches a subclass not
        // overriding N0 fails.
        throw null;
    }
}
