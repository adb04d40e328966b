/*
 * Java form of the AIDL interface DefendProcess { String getProName(); }. Both services that
 * return it run in the app's own process, so only the local binder is needed.
 */
package com.beldetro.single;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DefendProcess extends IInterface {

    String getProName() throws RemoteException;

    abstract class Stub extends Binder implements DefendProcess {
        private static final String DESCRIPTOR = "com.beldetro.single.DefendProcess";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DefendProcess asInterface(IBinder obj) {
            return obj == null ? null : (DefendProcess) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
