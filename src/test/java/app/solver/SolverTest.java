package app.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.pool.SynchronizedPool;

import org.junit.Test;

/**
 * Unit tests for the constraint solver's row bookkeeping and for SynchronizedPool. variable()
 * makes a Variable with a given id and a weight in coefficients slot 8, which the pivot tests show
 * is consulted before lower slots.
 */
public class SolverTest {
    private final LinearSystem system = new LinearSystem();

    private static Variable variable(int id, float topWeight) {
        Variable variable = new Variable(0);
        variable.id = id;
        variable.coefficients[8] = topWeight;
        return variable;
    }

    @Test
    public void goalRowKeepsVariablesSortedAndPicksTheMostNegativePivot() {
        GoalRow goal = new GoalRow(new Cache());
        Variable five = variable(5, -2f);
        Variable two = variable(2, -1f);
        Variable three = variable(3, -2f);
        goal.addVariable(five);
        goal.addVariable(two);
        goal.addVariable(three);
        // Insertion order was 5, 2, 3, yet the array comes out sorted by id. Only the first size
        // entries are live.
        assertEquals("[2, 3, 5]", java.util.Arrays.toString(java.util.Arrays.copyOf(goal.variables, goal.size)));

        // Indexed by variable id, so eight entries cover ids 2, 3 and 5.
        boolean[] ignore = new boolean[8];
        // 3 and 5 tie on the most negative weight: the lower id wins
        assertSame(three, goal.pickPivot(system, ignore));
        ignore[3] = true;
        assertSame(five, goal.pickPivot(system, ignore));
        // a lower weight index only decides when the higher ones tie
        five.coefficients[8] = 1f;
        five.coefficients[0] = -9f;
        // Five's top weight is now positive, so two, with −1, is the only negative candidate.
        // Five's −9 in slot 0 is never reached.
        assertSame(two, goal.pickPivot(system, ignore));
        ignore[2] = true;
        // With 2 and 3 ignored and five positive, nothing qualifies, so the result is null.
        assertNull(goal.pickPivot(system, ignore));

        goal.removeVariable(three);
        assertFalse(three.inGoalRow);
        goal.clear();
        assertTrue(goal.isEmpty());
    }

    @Test
    public void initializeGivesAUnitWeightAtTheVariablesType() {
        GoalRow goal = new GoalRow(new Cache());
        Variable error = variable(4, -7f);
        error.type = 2;
        goal.initialize(error);
        // The error variable's type is 2, so the unit weight lands in slot 2 and the previous −7
        // in slot 8 is cleared.
        assertEquals(1f, error.coefficients[2], 0f);
        assertEquals(0f, error.coefficients[8], 0f);
        // The goal becomes the variable's first row link.
        assertSame(goal, error.rows[0]);
    }

    @Test
    public void goalRowTakesInADefinitionRow() {
        GoalRow goal = new GoalRow(new Cache());
        Variable defined = variable(1, 2f);
        Variable x = variable(7, 0f);
        goal.addVariable(defined);

        // defined = 4 + 3 * x
        Row definition = new Row(new Cache());
        definition.definedVariable = defined;
        definition.constantValue = 4f;
        definition.rowVariables.add(x, 3f);

        // Substituting the definition replaces defined by x in the goal: x's weight is defined's 2
        // times the definition's 3, which gives 6.
        defined.updateRowsFrom(system, definition);
        assertEquals(1, goal.size);
        assertSame(x, goal.variables[0]);
        assertEquals(6f, x.coefficients[8], 0f);
        assertFalse(defined.inGoalRow);
        assertEquals(12f, goal.constantValue, 0f);
        // The defined variable leaves the goal and drops all its row links.
        assertEquals(0, defined.rowCount);
    }

    @Test
    public void aFinalValueMovesIntoTheConstantOfEachRow() {
        Row row = new Row(new Cache());
        Variable x = variable(3, 0f);
        row.constantValue = 1f;
        row.initialize(x);
        row.rowVariables.add(x, 1f);

        x.updateValue(system, 5f);
        // The constant grows from 1 to 11, that is by 10 for the value 5, and x drops out of the
        // row entirely.
        assertEquals(11f, row.constantValue, 0f);
        assertEquals(0, row.rowVariables.getCurrentSize());
        assertTrue(x.updated);
        assertEquals(0, x.rowCount);
    }

    @Test
    public void variableRowLinksIgnoreDuplicatesAndGrow() {
        Variable x = variable(1, 0f);
        Row first = new Row(new Cache());
        x.addRow(first);
        x.addRow(first);
        // Adding the same row twice keeps a single link.
        assertEquals(1, x.rowCount);
        for (int i = 0; i < 20; i++) {
            x.addRow(new Row(new Cache()));
        }
        // Twenty more links push the count to 21, so the link storage has to grow past its
        // starting size.
        assertEquals(21, x.rowCount);
        x.removeRow(first);
        assertEquals(20, x.rowCount);
        x.reset();
        // reset returns the variable to id −1 with no links.
        assertEquals(-1, x.id);
        assertEquals(0, x.rowCount);
    }

    @Test
    public void synchronizedPoolIsBoundedByItsSize() {
        // A pool of capacity 1 starts empty, so the first acquire returns null.
        SynchronizedPool<String> pool = new SynchronizedPool<>(1);
        assertNull(pool.acquire());
        assertTrue(pool.release("a"));
        // The pool is already full, so this release is refused and returns false.
        assertFalse(pool.release("b"));
        assertEquals("a", pool.acquire());
        assertNull(pool.acquire());
    }
}
