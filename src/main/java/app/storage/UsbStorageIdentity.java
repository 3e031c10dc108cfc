/*
 * An immutable record of where a USB storage volume sits, from its volume id and uuid down to the
 * device's vendor and product ids. It offers value equality and a JSON form.
 */
package app.storage;

import app.text.Strings;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsbStorageIdentity {
	public final String volumeId;
	public final String uuid;
	public final String blockPath;
	public final String usbPath;
	public final String deviceName;
	public final int vendorId;
	public final int productId;

	public UsbStorageIdentity(String volumeId, String uuid, String blockPath, String usbPath, String deviceName, int vendorId, int productId) {
		this.volumeId = volumeId;
		this.uuid = uuid;
		this.blockPath = blockPath;
		this.usbPath = usbPath;
		this.deviceName = deviceName;
		this.vendorId = vendorId;
		this.productId = productId;
	}
	@Override
	public final String toString() {
		StringBuilder builder = Strings.startBuilder("UsbStorageIdentity(volumeId=", this.volumeId, ", uuid=", this.uuid, ", blockPath=");
		Strings.appendAll(builder, this.blockPath, ", usbPath=", this.usbPath, ", deviceName=");
		return builder.append(this.deviceName).append(", vendorId=").append(this.vendorId).append(", productId=").append(this.productId).append(")").toString();
	}
	@Override
	public final int hashCode() {
		// volumeId must be non-null. The other strings pass through Strings.mixHash, the two ids
		// follow, and all are chained with the multiplier 31.
		int hash = this.volumeId.hashCode() * 31;
		int hash2 = Strings.mixHash(this.uuid, hash, 31);
		int hash3 = Strings.mixHash(this.blockPath, hash2, 31);
		int hash4 = Strings.mixHash(this.usbPath, hash3, 31);
		int hash5 = Strings.mixHash(this.deviceName, hash4, 31);
		int hash6 = (Integer.hashCode(this.vendorId) + hash5) * 31;
		return Integer.hashCode(this.productId) + hash6;
	}
	@Override
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (!(obj instanceof UsbStorageIdentity)) {
				return false;
			}
			UsbStorageIdentity usbStorageIdentity = (UsbStorageIdentity) obj;
			// All seven fields must match; a single differing string or id makes the two
			// identities unequal even when every other field agrees.
			if (!r0.h_2.a(this.volumeId, usbStorageIdentity.volumeId) || !r0.h_2.a(this.uuid, usbStorageIdentity.uuid) || !r0.h_2.a(this.blockPath, usbStorageIdentity.blockPath) || !r0.h_2.a(this.usbPath, usbStorageIdentity.usbPath) || !r0.h_2.a(this.deviceName, usbStorageIdentity.deviceName) || this.vendorId != usbStorageIdentity.vendorId || this.productId != usbStorageIdentity.productId) {
				return false;
			}
		}
		return true;
	}

	public final JSONObject toJson() throws JSONException {
		// Each field goes under a key of its own name. JSONObject.put removes the key when a
		// string value is null, so such a field is left out rather than written as null, and a
		// reader must allow for missing keys.
		JSONObject put = new JSONObject().put("volumeId", this.volumeId).put("uuid", this.uuid).put("blockPath", this.blockPath).put("usbPath", this.usbPath).put("deviceName", this.deviceName).put("vendorId", this.vendorId).put("productId", this.productId);
		return put;
	}
}
