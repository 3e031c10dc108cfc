/*
 * An immutable value of a clip id, clip name and directory; equality covers all three fields.
 */
package app.storage;

import app.text.Strings;
import java.io.File;

public final class NotificationClip {
	public final String clipId;
	public final String clipName;
	public final File dir;

	public NotificationClip(File dir, String id, String clip) {
		this.clipId = id;
		this.clipName = clip;
		this.dir = dir;
	}
	@Override
	public final String toString() {
		return Strings.startBuilder("NotificationClip(id=", this.clipId, ", clip=", this.clipName, ", dir=").append(this.dir).append(")").toString();
	}
	@Override
	public final int hashCode() {
		// clipId and dir must be non-null, since their hashCode is called directly. The name is
		// folded in through Strings.mixHash with the same multiplier of 31.
		int hash = this.clipId.hashCode() * 31;
		int hash2 = Strings.mixHash(this.clipName, hash, 31);
		return this.dir.hashCode() + hash2;
	}
	@Override
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (!(obj instanceof NotificationClip)) {
				return false;
			}
			NotificationClip clip = (NotificationClip) obj;
			if (!r0.h_2.a(this.clipId, clip.clipId) || !r0.h_2.a(this.clipName, clip.clipName) || !r0.h_2.a(this.dir, clip.dir)) {
				return false;
			}
		}
		return true;
	}
}
