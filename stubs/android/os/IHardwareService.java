/*
 * Stand-in for the hidden hardware service of old Android releases, the device's flashlight, which
 * today's Android no longer has. It holds only what CameraActivity calls: Stub.asInterface and the
 * torch's state. Whatever binder it is handed, even null, it answers for the one torch.
 */
package android.os;

public interface IHardwareService {

	boolean getFlashlightEnabled() throws RemoteException;

	void setFlashlightEnabled(boolean on) throws RemoteException;

	class Stub implements IHardwareService {
		private static final Stub torch = new Stub();
		private boolean enabled = false;

		public static IHardwareService asInterface(IBinder obj) {
			return torch;
		}

		public boolean getFlashlightEnabled() {
			return enabled;
		}

		public void setFlashlightEnabled(boolean on) {
			enabled = on;
		}
	}
}
