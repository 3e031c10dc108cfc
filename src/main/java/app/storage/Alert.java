/*
 * Alert is an immutable value pairing an alert id with its atUs time. Equality and hashing both
 * cover the two fields, so two alerts with the same id but different times are distinct.
 */
package app.storage;

public final class Alert {
	public final String alertId;
	public final long atUs;

	public Alert(long atUs, String id) {
		this.alertId = id;
		this.atUs = atUs;
	}
	@Override
	public final String toString() {
		return "Alert(id=" + this.alertId + ", atUs=" + this.atUs + ")";
	}
	@Override
	public final int hashCode() {
		return Long.hashCode(this.atUs) + (this.alertId.hashCode() * 31);
	}
	@Override
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (!(obj instanceof Alert)) {
				return false;
			}
			Alert alert = (Alert) obj;
			if (!r0.h_2.a(this.alertId, alert.alertId) || !(this.atUs == alert.atUs)) {
				return false;
			}
		}
		return true;
	}
}
