package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;
import app.util.ObjectUtils;

import java.util.Arrays;

public class ModuleInfo extends ParcelableBase {
  public static final Parcelable.Creator<ModuleInfo> CREATOR = new ModuleInfoCreator();

  /**
   * Still written to the parcel as its own field.
   */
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
    // Names match when equal or both null. Versions compare through getVersionCode, so legacy 5
    // with code -1 equals legacy 0 with code 5.
    return (name != null && name.equals(other.name) || (name == null && other.name == null))
        && getVersionCode() == other.getVersionCode();
  }

  @Override
  public int hashCode() {
    // Hashes the same values equals compares, so equal objects share a hash.
    return Arrays.hashCode(new Object[] {name, getVersionCode()});
  }

  @Override
  public String toString() {
    ObjectUtils.ToStringHelper result = new ObjectUtils.ToStringHelper(this, null);
    result.add("name", name);
    result.add("version", getVersionCode());
    return result.toString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    int headerPosition = com.google.android.play.core.oblanex.a_2.v(parcel, 20293);
    com.google.android.play.core.oblanex.a_2.t(parcel, 1, name, false);
    int legacyVersion = this.legacyVersion;
    com.google.android.play.core.oblanex.a_2.y(parcel, 2, 4);
    parcel.writeInt(legacyVersion);
    // The resolved code is written, so a -1 goes out as the legacy version widened to long.
    long versionCode = getVersionCode();
    com.google.android.play.core.oblanex.a_2.y(parcel, 3, 8);
    parcel.writeLong(versionCode);
    com.google.android.play.core.oblanex.a_2.x(parcel, headerPosition);
  }
}
