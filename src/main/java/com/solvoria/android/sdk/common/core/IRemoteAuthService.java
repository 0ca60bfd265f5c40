/*
 * Defines the Binder interface for the official app's ticket service, together with its Stub and
 * Proxy. A caller gets an IRemoteAuthService from asInterface. In the same process that is the
 * Stub itself; otherwise it is a Proxy that writes the interface token and the string arguments
 * into a Parcel and transacts. On the serving side, Stub.onTransact checks the token and reads
 * clientId and any further strings in the same order. It then calls the matching method and writes
 * the returned Map into the reply.
 */
package com.solvoria.android.sdk.common.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The SSO ticket service of the official app, as the aidl tool writes it for:
 * interface IRemoteAuthService { Map setSsoTicket(String clientId, String ssoTicket); ... }.
 * Every answer holds "status" (0 ok, 1 caller refused) and, for the getters, "ticket".
 */
public interface IRemoteAuthService extends IInterface {

    Map setSsoTicket(String clientId, String ssoTicket) throws RemoteException;

    Map getSsoTicket(String clientId) throws RemoteException;

    Map setTicket(String clientId, String opensocialid, String ticket) throws RemoteException;

    Map getTicket(String clientId, String opensocialid) throws RemoteException;

    Map removeCurrentTicket(String clientId) throws RemoteException;

    Map removeTicket(String clientId, String opensocialid) throws RemoteException;

    Map getCurrentTicket(String clientId) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteAuthService {

        private static final String DESCRIPTOR = "com.solvoria.android.sdk.common.core.IRemoteAuthService";

        /**
         * Transaction codes run consecutively from FIRST_CALL_TRANSACTION. The range check in
         * onTransact relies on setSsoTicket being the lowest code and getCurrentTicket the
         * highest, so a new method would need the next code and a wider check.
         */
        static final int TRANSACTION_setSsoTicket = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSsoTicket = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setTicket = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getTicket = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_removeCurrentTicket = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeTicket = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getCurrentTicket = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // binder is used in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteAuthService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process returns the Stub itself, so calls skip parceling; a
            // remote binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteAuthService) {
                return (IRemoteAuthService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query, and it is answered before
            // any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the seven methods go to Binder's default handling.
            if (code < TRANSACTION_setSsoTicket || code > TRANSACTION_getCurrentTicket) {
                return super.onTransact(code, data, reply, flags);
            }
            // Every method takes clientId first, so it is read once here. The remaining strings
            // are read in the order the Proxy wrote them; for example, setTicket reads
            // opensocialid and then ticket.
            data.enforceInterface(DESCRIPTOR);
            String clientId = data.readString();
            Map result;
            switch (code) {
                case TRANSACTION_setSsoTicket:
                    result = setSsoTicket(clientId, data.readString());
                    break;
                case TRANSACTION_getSsoTicket:
                    result = getSsoTicket(clientId);
                    break;
                case TRANSACTION_setTicket:
                    result = setTicket(clientId, data.readString(), data.readString());
                    break;
                case TRANSACTION_getTicket:
                    result = getTicket(clientId, data.readString());
                    break;
                case TRANSACTION_removeCurrentTicket:
                    result = removeCurrentTicket(clientId);
                    break;
                case TRANSACTION_removeTicket:
                    result = removeTicket(clientId, data.readString());
                    break;
                // After the range check, only TRANSACTION_getCurrentTicket can reach this branch.
                default:
                    result = getCurrentTicket(clientId);
                    break;
            }
            // The Proxy calls readException before readHashMap, so the no-exception header has to
            // come before the map.
            reply.writeNoException();
            reply.writeMap(result);
            return true;
        }

        private static class Proxy implements IRemoteAuthService {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Arguments are written after the interface token in parameter order, which matches
             * the reads in onTransact.
             */
            private Map call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the remote side reported in the reply header.
                    reply.readException();
                    // Reads the Map that writeMap wrote in onTransact, using this class's loader
                    // to build its values.
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    // Both parcels are recycled even when transact or a read throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Map setSsoTicket(String clientId, String ssoTicket) throws RemoteException {
                return call(TRANSACTION_setSsoTicket, clientId, ssoTicket);
            }

            @Override
            public Map getSsoTicket(String clientId) throws RemoteException {
                return call(TRANSACTION_getSsoTicket, clientId);
            }

            @Override
            public Map setTicket(String clientId, String opensocialid, String ticket) throws RemoteException {
                return call(TRANSACTION_setTicket, clientId, opensocialid, ticket);
            }

            @Override
            public Map getTicket(String clientId, String opensocialid) throws RemoteException {
                return call(TRANSACTION_getTicket, clientId, opensocialid);
            }

            @Override
            public Map removeCurrentTicket(String clientId) throws RemoteException {
                return call(TRANSACTION_removeCurrentTicket, clientId);
            }

            @Override
            public Map removeTicket(String clientId, String opensocialid) throws RemoteException {
                return call(TRANSACTION_removeTicket, clientId, opensocialid);
            }

            @Override
            public Map getCurrentTicket(String clientId) throws RemoteException {
                return call(TRANSACTION_getCurrentTicket, clientId);
            }
        }
    }
}
