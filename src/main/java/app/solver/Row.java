/*
 * Keeps one solver equation as a defined variable, a constant and a term list, and rewrites it in
 * place. Rewrites either substitute another row's definition or fold in a variable whose value is
 * known. pickPivot chooses the entering variable. Every variable added by initialize or
 * substitution is passed this row through addRow.
 */
package app.solver;

/**
 * One equation of the system: definedVariable = constantValue + sum(coefficient * variable).
 */
public class Row {
    public Variable definedVariable;
    public float constantValue;
    public final RowVariables rowVariables = new RowVariables();

    public Row(Cache cache) {
    }

    /**
     * Adds the variable to the row with a unit coefficient.
     */
    public void initialize(Variable variable) {
        rowVariables.add(variable, 1f);
        variable.addRow(this);
    }

    /**
     * The variable with the most negative coefficient that is not ignored, or null.
     */
    public Variable pickPivot(LinearSystem system, boolean[] ignore) {
        Variable pivot = null;
        // Starting the minimum at zero admits only strictly negative coefficients, so a row
        // without them returns null. A tie keeps the earlier variable; for example, coefficients
        // 2, -1, -3 pick the third. ignore must cover every variable id in the row.
        float lowest = 0f;
        for (int i = 0; i < rowVariables.getCurrentSize(); i++) {
            Variable variable = rowVariables.getVariable(i);
            float value = rowVariables.getVariableValue(i);
            if (value < lowest && !ignore[variable.id]) {
                lowest = value;
                pivot = variable;
            }
        }
        return pivot;
    }

    public void clear() {
        definedVariable = null;
        constantValue = 0f;
        rowVariables.clear();
    }

    public boolean isEmpty() {
        return definedVariable == null && constantValue == 0f && rowVariables.getCurrentSize() == 0;
    }

    /**
     * Replaces the variable that definition defines by the right-hand side of definition.
     */
    public void updateFromRow(LinearSystem system, Row definition, boolean removeFromDefinition) {
        // The defined variable's coefficient c is taken out. A row without it gets 0 and stays
        // unchanged. Otherwise c times the definition is added term by term: x = 1 + 2y with y = 3
        // + z becomes x = 7 + 2z.
        float coefficient = rowVariables.remove(definition.definedVariable);
        if (coefficient == 0f) {
            return;
        }
        constantValue += coefficient * definition.constantValue;
        RowVariables other = definition.rowVariables;
        for (int i = 0; i < other.getCurrentSize(); i++) {
            Variable variable = other.getVariable(i);
            rowVariables.add(variable, coefficient * other.getVariableValue(i));
            variable.addRow(this);
        }
    }

    /**
     * Moves a variable whose value is now known into the constant.
     */
    public void updateFromFinalVariable(LinearSystem system, Variable variable, boolean removeFromDefinition) {
        float coefficient = rowVariables.remove(variable);
        // A variable missing from the row removes 0, so the constant is unchanged; 4v with value
        // 2.5 adds 10.
        constantValue += coefficient * variable.value;
    }
}
