/*
 * A parcelable record of a module's name and version, written in the safe-parcel format. A
 * versionCode of -1 falls back to the int legacyVersion, and equality, hashing, toString and the
 * parcel's long field all use that effective value.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public class ModuleInfo extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ModuleInfo> CREATOR = new ModuleInfoCreator();

  @Deprecated public final int legacyVersion;
  public final String name;
  public final long versionCode;

  public ModuleInfo(
      String name, int legacyVersion, long versionCode) {
    this.name = name;
    this.legacyVersion = legacyVersion;
    this.versionCode = versionCode;
  }

  // A version code of -1 means only the legacy version is set.
  public long getVersionCode() {
    return versionCode == -1L ? legacyVersion : versionCode;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof ModuleInfo)) {
      return false;
    }
    ModuleInfo other = (ModuleInfo) object;
    // Names match when both are null or both are equal; for example, versionCode -1 with
    // legacyVersion 5 equals a record with the same name and versionCode 5.
    return (name != null && name.equals(other.name) || (name == null && other.name == null))
        && getVersionCode() == other.getVersionCode();
  }

  @Override
  public int hashCode() {
    // Hashes the same two values equals compares, which keeps the two methods consistent.
    return Arrays.hashCode(new Object[] {name, getVersionCode()});
  }

  @Override
  public String toString() {
    Objects.ToStringHelper result = Objects.toStringHelper(this);
    result.add("name", name);
    result.add("version", getVersionCode());
    return result.toString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeString(parcel, 1, name, false);
    int legacyVersion = this.legacyVersion;
    SafeParcelWriter.writeInt(parcel, 2, legacyVersion);
    // Field 3 gets the effective version, so versionCode -1 with legacyVersion 7 writes 7.
    long versionCode = getVersionCode();
    SafeParcelWriter.writeLong(parcel, 3, versionCode);
    SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
  }
}
