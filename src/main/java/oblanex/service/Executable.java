/*
 * A one-method contract: execute does some piece of work and hands back any Object, whose type the
 * caller must know.
 */
package oblanex.service;

public interface Executable {
    Object execute();
}
