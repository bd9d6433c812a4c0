/*
 * Rebuilds a ModuleInfo from a SafeParcelable-encoded Parcel by reading field headers until the
 * end position given by the object header. A field id that appears more than once keeps its last
 * value. Absent fields keep their defaults: null name, legacy version 0 and version code -1.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what ModuleInfo.writeToParcel writes: 1 name, 2 legacy version, 3 version code.
 */
public class ModuleInfoCreator implements Parcelable.Creator<ModuleInfo> {
    @Override
    public ModuleInfo createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int legacyVersion = 0;
        long versionCode = -1L;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    legacyVersion = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    versionCode = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so a parcel carrying extra
                    // fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ModuleInfo(name, legacyVersion, versionCode);
    }

    @Override
    public ModuleInfo[] newArray(int size) {
        return new ModuleInfo[size];
    }
}
