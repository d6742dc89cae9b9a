package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * This class holds PortfolioRole.
 * PortfolioRole is a class which holds PortfolioId and RoleId relationship
 *
 */
public class PortfolioRole implements Identifiable  {

	/**
	 * Built from PortfolioRole.class, so getDataType reports that type.
	 */
	public static final DataType DATA_TYPE = new DataType(PortfolioRole.class);
	/**
	 * All ids start null, not unset.
	 */
	private Id _id = null;
	private Id _portfolioId = null;
	/**
	 * Pairs with _portfolioId; each instance stands for one portfolio-role link.
	 */
	private Id _roleId = null;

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

	public Id getRoleId() {
		return _roleId;
	}

	public void setRoleId(Id id) {
		_roleId = id;
	}
}
