package client;

/**
 * The client side of a connection to a remote service.
 */
public interface ServiceClient {
}
