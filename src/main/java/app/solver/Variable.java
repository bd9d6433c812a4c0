/*
 * A solver variable with an id, a nine-entry coefficient vector read by the goal row, and a
 * growable list of the rows that reference it. updateValue and updateRowsFrom push a change to
 * each registered row and then empty the list. reset clears ids, flags, rows and coefficients so
 * the object can be reused.
 */
package app.solver;

import java.util.Arrays;

public class Variable implements Comparable {
	
	public static int idCounter = 1;

	public int id = -1;
	public int definitionId = -1;
	
	public int kind;
	public int type = 0;
	
	public boolean updated = false;
    public float value;
    
	public float[] scratch = new float[9];
	public float[] coefficients = new float[9];
	
	public Row[] rows = new Row[16];
	public int rowCount = 0;
	public int usageCount = 0;
	
	public boolean inGoalRow;

	public Variable(int kind) {
		this.kind = kind;
	}

	public int compareTo(Object o) {
		return id - ((Variable) o).id;
	}

	/**
	 * Rows are compared by identity, so registering a row twice does nothing, and capacity doubles
	 * from 16 when full.
	 */
	public final void addRow(Row row) {
		for (int i = 0; i < rowCount; i++) {
			if (rows[i] == row) {
				return;
			}
		}
		if (rowCount >= rows.length) {
			rows = Arrays.copyOf(rows, rows.length * 2);
		}
		rows[rowCount++] = row;
	}

	public final void removeRow(Row row) {
		int limit = rowCount;
		for (int i = 0; i < limit; i++) {
			if (rows[i] == row) {
				for (int j = i; j < limit - 1; j++) {
					rows[j] = rows[j + 1];
				}
				rowCount--;
				return;
			}
		}
	}

	public void reset() {
		kind = 5;
		type = 0;
		id = -1;
		definitionId = -1;
		value = 0.0f;
		updated = false;
		for (int i = 0; i < rowCount; i++) {
			rows[i] = null;
		}
		rowCount = 0;
		usageCount = 0;
		inGoalRow = false;
		Arrays.fill(coefficients, 0f);
	}

	public void updateValue(LinearSystem system, float value) {
		this.value = value;
		updated = true;
		// limit is read once, so only rows registered before the call are visited, and setting
		// rowCount to 0 afterwards also drops any row added during the loop.
		int limit = rowCount;
		definitionId = -1;
		for (int i = 0; i < limit; i++) {
			rows[i].updateFromFinalVariable(system, this, false);
		}
		rowCount = 0;
	}

	public final void updateRowsFrom(LinearSystem system, Row row) {
		int limit = rowCount;
		for (int i = 0; i < limit; i++) {
			rows[i].updateFromRow(system, row, false);
		}
		rowCount = 0;
	}

	@Override
	public String toString() { return "" + id; }
}
