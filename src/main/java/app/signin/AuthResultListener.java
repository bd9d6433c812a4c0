/*
 * Receives the outcome of a sign-in: an account accessor with a set of scopes on success, or a
 * ConnectionResult on failure.
 */
package app.signin;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public interface AuthResultListener {
    void onSuccess(IAccountAccessor accountAccessor, Set<Scope> scopes);

    void onError(ConnectionResult error);
}
