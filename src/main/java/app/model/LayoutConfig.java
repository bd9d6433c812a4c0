package app.model;

public class LayoutConfig {
	/**
	 * Both constructors discard their arguments, so no instance holds any state.
	 */
	public LayoutConfig(
		String qVersion,
		String nVersion,
		String nfVersion,
		String nsVersion,
		String extraVersion,
		String extraShiftVersion,
		boolean navInRow1,
		int nXBSADJ,
		int sYADJ
	) {
		// Arguments are accepted but not stored.
	}

	public LayoutConfig(
		String qVersion,
		String nVersion,
		String nfVersion,
		String nsVersion,
		boolean navInRow1
	) {
		// Arguments are accepted but not stored.
	}

}
