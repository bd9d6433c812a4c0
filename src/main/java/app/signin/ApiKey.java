package app.signin;

import com.google.android.gms.common.internal.Objects;

/**
 * All instances hash to 0. equals is true for the same instance and otherwise rests on
 * Objects.equal.
 */
public final class ApiKey<O> {
  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ApiKey)) {
      return false;
    }
    return Objects.equal(null, null) && Objects.equal(null, null);
  }

  @Override
  public final int hashCode() {
    return 0;
  }
}
