package app.signin;

import common.ObjectUtils;

/**
 * All instances hash to 0. equals is true for the same instance and otherwise rests on
 * ObjectUtils.equal.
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
    return ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null);
  }

  @Override
  public final int hashCode() {
    return 0;
  }
}
