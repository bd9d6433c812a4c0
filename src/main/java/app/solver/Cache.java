package app.solver;

/**
 * Shared state of one solver run that its rows are created against.
 */
public class Cache {
}
