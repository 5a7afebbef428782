/*
 * Helper whose only method always throws a new android RemoteException.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteExceptionUtil {
        public static void throwRemoteException() throws RemoteException {
            throw new RemoteException();
        }
}
