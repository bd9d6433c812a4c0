/*
 * Stores terms as two parallel lists, variables and coefficients, kept index-aligned by every add
 * and remove. Lookups scan with indexOf, and add merges into an existing entry, so a variable
 * appears at most once.
 */
package app.solver;

import java.util.ArrayList;

/**
 * The variables of a row with their coefficients, in insertion order.
 */
public class RowVariables {
    public final ArrayList<Variable> variables = new ArrayList<>();
    public final ArrayList<Float> values = new ArrayList<>();

    public int getCurrentSize() {
        return variables.size();
    }

    public Variable getVariable(int index) {
        return variables.get(index);
    }

    public float getVariableValue(int index) {
        return values.get(index);
    }

    public float get(Variable variable) {
        int index = variables.indexOf(variable);
        return index < 0 ? 0f : values.get(index);
    }

    /**
     * Adds value to the variable's coefficient; a coefficient that reaches zero drops the variable.
     */
    public void add(Variable variable, float value) {
        int index = variables.indexOf(variable);
        if (index < 0) {
            variables.add(variable);
            values.add(value);
            return;
        }
        float sum = values.get(index) + value;
        // A sum within 0.0001 of zero counts as cancelled, so float drift leaves no near-zero
        // terms; 0.3 plus -0.29995 drops the variable. A variable that is not yet present is
        // appended even when its value is zero.
        if (Math.abs(sum) < 0.0001f) {
            remove(variable);
        } else {
            values.set(index, sum);
        }
    }

    public float remove(Variable variable) {
        int index = variables.indexOf(variable);
        if (index < 0) {
            return 0f;
        }
        variables.remove(index);
        return values.remove(index);
    }

    public void clear() {
        variables.clear();
        values.clear();
    }
}
