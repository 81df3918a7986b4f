/*
 * Defines a two-call Binder contract, isConnected and getMyId, together with both ends of the
 * transport. A service subclasses Stub to implement the calls, and Stub.onTransact turns incoming
 * transaction codes into those method calls and writes their results. Proxy is the client end: it
 * writes the interface token, sends the matching code, then reads the exception status and the
 * result. asInterface returns the object directly when it lives in the same process and wraps it
 * in a Proxy otherwise. Both ends must agree on the codes and on the order in which values are
 * written and read.
 */
package jalnemex.gentletap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGentleTabInterface extends IInterface {

	public static abstract class Stub extends Binder implements
			IGentleTabInterface {
		private static final String DESCRIPTOR = "jalnemex.gentletap.IGentleTabInterface";

		/**
		 * Transaction numbers come from their offset after FIRST_CALL_TRANSACTION, so changing an
		 * offset breaks any peer built against the old numbers.
		 */
		static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getMyId = (IBinder.FIRST_CALL_TRANSACTION + 1);

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface hand this same object back to
			// callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * IGentleTabInterface interface, generating a proxy if needed.
		 */
		public static IGentleTabInterface asInterface(IBinder obj) {
			// A null binder gives a null interface rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local hit skips Parcel marshalling altogether.
			if (((iin != null) && (iin instanceof IGentleTabInterface))) {
				return (IGentleTabInterface) iin;
			}

			return new IGentleTabInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			String descriptor = DESCRIPTOR;

			switch (code) {
			// The framework sends this code to ask which interface the binder implements; the
			// answer is the descriptor string.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_isConnected: {
				// Rejects the call unless the caller wrote the same descriptor through
				// writeInterfaceToken.
				data.enforceInterface(descriptor);
				boolean _result = this.isConnected();
				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false; the proxy treats any
				// nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getMyId: {
				data.enforceInterface(descriptor);
				String _result = this.getMyId();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}

			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGentleTabInterface {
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
			public boolean isConnected() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isConnected, _data,
							_reply, 0);
					// readException must come before the result because the stub writes the
					// no-exception marker first; it rethrows any exception the remote side
					// reported.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					// Both Parcels go back to the pool in finally, even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getMyId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMyId, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}
	}

	boolean isConnected() throws RemoteException;

	String getMyId() throws RemoteException;

}
