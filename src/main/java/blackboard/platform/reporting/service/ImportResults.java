package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportPackage;

/**
 * Used to encapsulate the results of importing reports with an imported ReportPackage.
 * 
 */
public class ImportResults {
	private final ReportPackage _package;
	/**
	 * The counts are taken as given; nothing checks that they are non-negative or that they add up
	 * to the package contents.
	 */
	private int _numberUpdated = 0;
	private int _numberDiscarded = 0;
	private int _numberCreated = 0;

	/**
	 * Create an ImportResults with values indicated.
	 * 
	 * @param pkg
	 *            package these results apply to
	 * @param created
	 *            number of assets created
	 * @param updated
	 *            number of assets updated
	 * @param discarded
	 *            number of assets that were discarded (either errors or not
	 *            needed)
	 */
	public ImportResults(ReportPackage pkg, int created, int updated,
			int discarded) {
		// The package is fixed once constructed; the counts have no setters either.
		this._package = pkg;
		this._numberCreated = created;
		this._numberUpdated = updated;
		this._numberDiscarded = discarded;
	}

	/**
	 * Get the package these results are for
	 * 
	 * @return
	 */
	public ReportPackage getPackage() {
		return _package;
	}

	/**
	 * Get number of assets imported and created
	 * 
	 * @return
	 */
	public int getNumberCreated() {
		return _numberCreated;
	}

	/**
	 * Get the number of assets imported that updated existing assets
	 * 
	 * @return
	 */
	public int getNumberUpdated() {
		return _numberUpdated;
	}

	/**
	 * Get the number of assets that were not imported
	 * 
	 * @return
	 */
	public int getNumberDiscarded() {
		return _numberDiscarded;
	}

}
