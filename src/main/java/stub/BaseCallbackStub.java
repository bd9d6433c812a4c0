package stub;

/**
 * Base of the callback stubs that a service client answers through.
 */
public class BaseCallbackStub {
}
