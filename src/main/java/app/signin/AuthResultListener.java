package app.signin;

import app.dialog.Keyboard;

import com.google.android.gms.common.api.Scope;

import common.AccountAccessor;

import java.util.Set;

/**
 * Receives the sign-in outcome: either an account accessor with its scopes, or an error.
 */
public interface AuthResultListener {
    void onSuccess(AccountAccessor accountAccessor, Set<Scope> scopes);

    void onError(Keyboard error);
}
