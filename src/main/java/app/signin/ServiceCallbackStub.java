/*
 * Holds the listener that DeferredTask kind 0 reports to, plus a service client and a set of
 * scopes.
 */
package app.signin;

import client.ServiceClient;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import stub.BaseCallbackStub;

public final class ServiceCallbackStub extends BaseCallbackStub {
  public AuthResultListener callbacks;
  public ServiceClient service;
  public Set<Scope> scopes;
}
