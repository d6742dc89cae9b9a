/*
 * Links one portfolio to one user by their Ids, with its own record Id; all three start null and
 * are set only through plain setters with no checks.
 */
package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Holds the relationship between a portfolio and a user.
 *
 */
public class PortfolioUser implements Identifiable  {

	/**
	 * Built from this class and returned by getDataType.
	 */
	public static final DataType DATA_TYPE = new DataType(PortfolioUser.class);
	private Id _id = null;
	private Id _portfolioId = null;
	private Id _userId = null;

	@Override
	public Id getId() {
		return _id;
	}

	@Override
	public void setId(Id id) {
		_id = id;
	}

	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

	public Id getPortfolioId() {
		return _portfolioId;
	}

	public void setPortfolioId(Id id) {
		_portfolioId = id;
	}

	public Id getUserId() {
		return _userId;
	}

	public void setUserId(Id id) {
		_userId = id;
	}

}
