/*
 * Value type for a phone, identified by id and an optional name, with equality and hashing over
 * both fields.
 */
package app.strike2;

import app.functions.Intrinsics;

public final class PairedPhone {
  public final String id;
  public final String name;

  public PairedPhone(String id, String name) {
    super();
    this.id = id;
    this.name = name;
  }

  public final String getId() {
    return this.id;
  }

  public final String getName() {
    return this.name;
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) return true;
    if (!(object instanceof PairedPhone)) return false;
    PairedPhone other = (PairedPhone) object;
    if (!Intrinsics.areEqual(this.id, other.id)) return false;
    if (!Intrinsics.areEqual(this.name, other.name)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // id must be non-null here, while a null name hashes as 0; for example the result is 31 times
    // the id's hash plus the name's hash.
    int result = this.id.hashCode() * 31;
    String name = this.name;
    return result + (name == null ? 0 : name.hashCode());
  }

  @Override
  public final String toString() {
    return "PairedPhone(id=" + this.id + ", name=" + this.name + ")";
  }
}
