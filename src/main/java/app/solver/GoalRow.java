/*
 * Keeps an objective row as a list of variables sorted by id, where each variable carries its own
 * nine-entry coefficient vector. Vectors are compared from index 8 down to 0, so a higher index
 * outweighs all lower ones. updateFromRow folds a tableau row into this one by scaling its defined
 * variable's vector, and pickPivot returns the member whose vector is most negative in that order.
 * Membership is mirrored in each variable's inGoalRow flag and rows list.
 */
package app.solver;

import java.util.Arrays;
import java.util.Comparator;

public class GoalRow extends Row {
	
	/**
	 * Slots 0 to size-1 hold members in ascending id order, and the array doubles when full.
	 */
	public Variable[] variables = new Variable[128];
	
	public Variable[] sortBuffer = new Variable[128];
	public int size = 0;
	public RowCursor cursor = new RowCursor(this);

	public GoalRow(Cache cache) {
		super(cache);
	}

	@Override
	public void initialize(Variable coeff) {

		cursor.variable = coeff;
		// Resets the vector to a unit vector at index coeff.type, which must lie in 0 to 8.
		Arrays.fill(coeff.coefficients, 0.0f);
		coeff.coefficients[coeff.type] = 1.0f;

		addVariable(coeff);
	}

	@Override
	public Variable pickPivot(LinearSystem system, boolean[] ignore) {

		int bestId = -1;

		for (int varBufferIndex = 0; varBufferIndex < size; varBufferIndex++) {

			Variable candidate = variables[varBufferIndex];
			if (ignore[candidate.id]) {
				continue;
			}
			cursor.variable = candidate;

			if (bestId == -1) {
				// the highest non-zero coefficient decides the sign
				boolean negative = false;
				for (int coefficientsIndex = 8; coefficientsIndex >= 0; coefficientsIndex--) {

					float val = cursor.variable.coefficients[coefficientsIndex];
					if (val > 0) {
						negative = false;
						break;
					} else if (val < 0) {
						negative = true;
						break;
					}
				}
				if (negative) {
					bestId = varBufferIndex;
				}
			} else {

				// A later candidate replaces the best when its first differing coefficient, from
				// index 8 down, is smaller. For example, with all else zero, -1 at index 2 beats
				// -2 at index 1. Ties keep the earlier, lower id.
				Variable bestVariable = variables[bestId];

				boolean hasNegative = false;
				for (int coefficientsIndex = 8; coefficientsIndex >= 0; coefficientsIndex--) {
					float bestFitnessVal = bestVariable.coefficients[coefficientsIndex];
					float thisCandidateVal = cursor.variable.coefficients[coefficientsIndex];

					if (thisCandidateVal == bestFitnessVal) {
						continue;
					}

					if (thisCandidateVal < bestFitnessVal) {
						hasNegative = true;
					}
					break;
				}

				if (hasNegative) {
					bestId = varBufferIndex;
				}
			}
		}

		// null means no non-ignored member has a negative vector.
		if (bestId == -1) {
			return null;
		}

		return variables[bestId];
	}

	@Override
	public void clear() {
		size = 0;
		constantValue = 0f;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public void updateFromRow(LinearSystem system, Row tableau, boolean includeConstant) {

		Variable other = tableau.definedVariable;
		if (other == null) {
			return;
		}
		
        RowVariables pool = tableau.rowVariables;
        int varCount = pool.getCurrentSize();
        
		for (int varIndex = 0; varIndex < varCount; varIndex++) {

			Variable tempVariable = pool.getVariable(varIndex);
			float mul = pool.getVariableValue(varIndex);

			cursor.variable = tempVariable;
			boolean remove = true;
			// A member gets mul times the defined vector added, and entries under 0.0001 in
			// magnitude snap to zero; for example, 1 + (-1)(1) = 0 in all nine slots removes the
			// variable.
			if (tempVariable.inGoalRow) {

				for (int i = 0; i < 9; i++) {

					float val = cursor.variable.coefficients[i] + mul * other.coefficients[i];

					if (Math.abs(val) < 0.0001f) {
						cursor.variable.coefficients[i] = 0.0f;
					} else {
						cursor.variable.coefficients[i] = val;
						remove = false;
					}
				}

				if (remove) {
					removeVariable(cursor.variable);
				}
				// already part of the goal row, so it is never added again
				remove = false;
			} else {
				// A non-member gets the scaled vector outright, replacing its old coefficients,
				// and is then added.
				for (int i = 0; i < 9; i++) {
					float val = mul * other.coefficients[i];
					if (Math.abs(val) < 0.0001f) {
						val = 0.0f;
					}
					if (other.coefficients[i] == 0f) {
						cursor.variable.coefficients[i] = 0f;
					} else {
						cursor.variable.coefficients[i] = val;
					}
				}
			}

			if (remove) {
				addVariable(tempVariable);
			}
			
			constantValue += tableau.constantValue * mul;
		}

		// The tableau's defined variable leaves the goal row once its row has been folded in.
		removeVariable(other);
	}

	public final void addVariable(Variable v) {

		if (size + 1 > variables.length) {
			variables = Arrays.copyOf(variables, variables.length * 2);
			sortBuffer = Arrays.copyOf(variables, variables.length * 2);
		}
		variables[size] = v;
		size += 1;

		if (size > 1) {
			// A full sort runs only when the new id is below the previous last one; appending a
			// higher id keeps the order as it is.
			if (variables[size - 2].id > v.id) {

				for (int i = 0; i < size; i++) {
					sortBuffer[i] = variables[i];
				}

				Arrays.sort(sortBuffer, 0, size, new Comparator() {
					@Override
					public int compare(Object o, Object o1) {
						Variable first = (Variable) o;
						Variable second = (Variable) o1;

						return first.id - second.id;
					}
				});

				for (int i = 0; i < size; i++) {
					variables[i] = sortBuffer[i];
				}
			}
		}

		v.inGoalRow = true;
		v.addRow(this);
	}

	/**
	 * Shifting keeps the remaining ids sorted, and a variable that isn't a member is ignored; the
	 * variable's own rows list is not touched.
	 */
	public final void removeVariable(Variable v) {
		for (int i = 0; i < size; i++) {
			if (variables[i] == v) {
				for (int j = i; j < size - 1; j++) {
					variables[j] = variables[j + 1];
				}
				size -= 1;
				v.inGoalRow = false;
				return;
			}
		}
	}

	@Override
	public String toString() {
		String str = " goal -> (" + constantValue + ") : ";

		for (int i = 0; i < size; i++) {
			Variable v = variables[i];
			cursor.variable = v;
			str += cursor + " ";
		}

		return str;
	}

	public class RowCursor {
        
		public Variable variable;

		public RowCursor(GoalRow row) {
		}
		
		@Override
		public String toString() {
			String str = "[ ";
			if (variable != null) {
				for (int i = 0; i < 9; i++) {
					str += variable.coefficients[i] + " ";
				}
			}
			str += "] " + variable;
			return str;
		}
	}
}
