/*
 * A value describing an attached USB device by name, ids, class, configuration count and interface
 * list. It can test whether the device has the exact shape the code treats as mass storage, and
 * its equality and hashing cover every field.
 */
package app.storage;

import java.util.ArrayList;
import java.util.List;

public final class UsbStorageEndpoint {
	public final String deviceName;
	public final int vendorId;
	public final int productId;
	public final int deviceClass;
	public final int configurationCount;
	public final ArrayList interfaces;

	public UsbStorageEndpoint(String deviceName, int vendorId, int productId, int deviceClass, int configurationCount, ArrayList interfaces) {
		this.deviceName = deviceName;
		this.vendorId = vendorId;
		this.productId = productId;
		this.deviceClass = deviceClass;
		this.configurationCount = configurationCount;
		this.interfaces = interfaces;
	}
	public final boolean isMassStorage() {
		// Devices with zero or several configurations are rejected outright.
		if (this.configurationCount != 1) {
			return false;
		}
		// Any device class other than 0 or 8 returns false before the interfaces are looked at.
		if (!e0.n_2.w(new Integer[]{0, 8}).contains(Integer.valueOf(this.deviceClass))) {
			return false;
		}
		List expected = g1.d_2.k(new d0.e_2(8, 6, 80));
		// List equality goes element by element and in order, so the device must report exactly
		// the expected interface list; any extra or reordered entry fails the test.
		return this.interfaces.equals(expected);
	}
	@Override
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof UsbStorageEndpoint) {
				UsbStorageEndpoint endpoint = (UsbStorageEndpoint) obj;
				if (this.deviceName.equals(endpoint.deviceName) && this.vendorId == endpoint.vendorId && this.productId == endpoint.productId && this.deviceClass == endpoint.deviceClass && this.configurationCount == endpoint.configurationCount && this.interfaces.equals(endpoint.interfaces)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	@Override
	public final int hashCode() {
		// deviceName must be non-null here and in equals. Each field folds into a multiply-by-31
		// chain, with the interfaces added last.
		int hash = this.deviceName.hashCode() * 31;
		hash = (Integer.hashCode(this.vendorId) + hash) * 31;
		hash = (Integer.hashCode(this.productId) + hash) * 31;
		hash = (Integer.hashCode(this.deviceClass) + hash) * 31;
		hash = (Integer.hashCode(this.configurationCount) + hash) * 31;
		return this.interfaces.hashCode() + hash;
	}
	@Override
	public final String toString() {
		return "UsbStorageEndpoint(deviceName=" + this.deviceName + ", vendorId=" + this.vendorId + ", productId=" + this.productId + ", deviceClass=" + this.deviceClass
				+ ", configurationCount=" + this.configurationCount + ", interfaces=" + this.interfaces + ")";
	}
}
