/*
 * Defines the Binder contract for querying keyboard layouts and changing which are enabled or
 * preferred, plus the client and server plumbing that carries each call between processes. A
 * server extends Stub and implements the six methods; onTransact unpacks each incoming call,
 * invokes the matching method and writes the result into the reply. A client passes the service's
 * IBinder to Stub.asInterface, which returns the Stub itself when it is in the same process, or
 * else a Proxy that parcels the arguments, runs a blocking transact and reads the reply. Stub and
 * Proxy share the transaction codes and the per-call Parcel layout, so both must change together.
 * _Parcel supplies the presence-flag encoding for nullable Parcelables and lists.
 */
package com.velnenor.api.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface exposed by the ANYKeyboard control service.
 */
public interface IKeyboardControlService extends IInterface {
    /**
     * Every Proxy call writes this as the interface token and onTransact checks it; Stub also
     * registers itself under it for queryLocalInterface.
     */
    String DESCRIPTOR = "com.velnenor.api.control.IKeyboardControlService";

    int getApiVersion() throws RemoteException;
    List<KeyboardLayoutInfo> getAvailableLayouts() throws RemoteException;
    List<String> getEnabledLayoutIds() throws RemoteException;
    String getPreferredLayout() throws RemoteException;
    /**
     * The ids travel as a string list; a null list is written with length -1 by writeStringList
     * and comes back as null from createStringArrayList on the server.
     */
    KeyboardControlResult applyEnabledLayouts(List<String> layoutIds) throws RemoteException;
    KeyboardControlResult setPreferredLayout(String layoutId) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IKeyboardControlService {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; both Stub and Proxy
         * use them, so renumbering breaks any peer built with the old values.
         */
        static final int TRANSACTION_getApiVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAvailableLayouts = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getEnabledLayoutIds = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPreferredLayout = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_applyEnabledLayouts = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setPreferredLayout = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, which
            // is how asInterface detects a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IKeyboardControlService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is a local object that attached DESCRIPTOR; calls then
            // go straight to that object with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IKeyboardControlService) {
                return (IKeyboardControlService) iin;
            }
            // The binder is remote, so it is wrapped and each method call becomes a transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every code in the user call range carries the interface token; enforceInterface
            // throws SecurityException when the token does not match DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies outside the call range, so it skips the token check and
            // only answers with the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getApiVersion: {
                    int result = this.getApiVersion();
                    // writeNoException must come before the result, because Proxy calls
                    // readException before it reads any value.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAvailableLayouts: {
                    List<KeyboardLayoutInfo> result = this.getAvailableLayouts();
                    reply.writeNoException();
                    // Written as a count, or -1 for a null list, followed by a presence flag and
                    // fields for each element, which is the format createTypedArrayList reads on
                    // the Proxy side.
                    _Parcel.writeTypedList(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getEnabledLayoutIds: {
                    List<String> result = this.getEnabledLayoutIds();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getPreferredLayout: {
                    String result = this.getPreferredLayout();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_applyEnabledLayouts: {
                    // The argument is read right after the interface token, in the same order
                    // Proxy wrote it.
                    List<String> layoutIds = data.createStringArrayList();
                    KeyboardControlResult result = this.applyEnabledLayouts(layoutIds);
                    reply.writeNoException();
                    // A null result is sent as flag 0 and arrives as null through readTypedObject.
                    _Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setPreferredLayout: {
                    String layoutId = data.readString();
                    KeyboardControlResult result = this.setPreferredLayout(layoutId);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which answers the framework's own
            // transactions and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKeyboardControlService {
            /**
             * The remote binder; every call is forwarded through it, and asBinder returns it
             * unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getApiVersion() throws RemoteException {
                // Two pooled Parcels are used per call: data carries the token and arguments,
                // reply carries the status and result; finally recycles both even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so the thread blocks until the server's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_getApiVersion, data, reply, 0);
                    // Rethrows here any exception the server wrote in place of writeNoException,
                    // before the result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<KeyboardLayoutInfo> getAvailableLayouts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAvailableLayouts, data, reply, 0);
                    reply.readException();
                    // Returns null if the server sent a null list (count -1); a null element
                    // arrives as a null entry in the list.
                    return reply.createTypedArrayList(KeyboardLayoutInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getEnabledLayoutIds() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getEnabledLayoutIds, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPreferredLayout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPreferredLayout, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public KeyboardControlResult applyEnabledLayouts(List<String> layoutIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(layoutIds);
                    mRemote.transact(TRANSACTION_applyEnabledLayouts, data, reply, 0);
                    reply.readException();
                    // Flag 0 from the server yields null here, so callers must handle a null
                    // result as well as error codes.
                    return _Parcel.readTypedObject(reply, KeyboardControlResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public KeyboardControlResult setPreferredLayout(String layoutId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null layoutId is written as null and read back as null by readString on
                    // the server.
                    data.writeString(layoutId);
                    mRemote.transact(TRANSACTION_setPreferredLayout, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, KeyboardControlResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class _Parcel {
        /**
         * Reads the int flag written by writeTypedObject: nonzero means the object's fields
         * follow, zero means null. Example: a reply holding 1, 0, "OK" decodes to a result equal
         * to success().
         */
        private static <T> T readTypedObject(Parcel reply, Parcelable.Creator<T> creator) {
            if (reply.readInt() != 0) {
                return creator.createFromParcel(reply);
            }
            return null;
        }

        /**
         * The flags are passed on to writeToParcel; both Parcelables in this package ignore them.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel out, T value, int parcelableFlags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Example: the list [a, null] writes 2, then 1 followed by a's fields, then 0; a null list
         * writes only -1.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel out, List<T> values, int parcelableFlags) {
            if (values == null) {
                out.writeInt(-1);
                return;
            }
            final int size = values.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                writeTypedObject(out, values.get(i), parcelableFlags);
            }
        }
    }

    /**
     * No-op implementation: each call returns 0 or null and no binder is attached, so nothing is
     * ever parceled.
     */
    class Default implements IKeyboardControlService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getApiVersion() throws RemoteException {
            return 0;
        }

        @Override
        public List<KeyboardLayoutInfo> getAvailableLayouts() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getEnabledLayoutIds() throws RemoteException {
            return null;
        }

        @Override
        public String getPreferredLayout() throws RemoteException {
            return null;
        }

        @Override
        public KeyboardControlResult applyEnabledLayouts(List<String> layoutIds) throws RemoteException {
            return null;
        }

        @Override
        public KeyboardControlResult setPreferredLayout(String layoutId) throws RemoteException {
            return null;
        }
    }
}
