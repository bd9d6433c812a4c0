package app.solver;

/**
 * The linear system whose rows and variables are updated; rows receive it on every update.
 */
public class LinearSystem {
}
