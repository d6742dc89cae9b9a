/*
 * Stores one enabled flag per pair of user and distributor key. persist first looks the pair up:
 * if a row exists, it copies the new flag onto it and saves that row; otherwise it saves the given
 * setting as a new row. loadByDistributorAndUser throws KeyNotFoundException when no row matches.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.DistributorSetting;
import blackboard.platform.query.Criteria;

/**
 * Persistent store for keeping user's availability settings for distributors.
 */
public class DistributorSettingDAO extends SimpleDAO<DistributorSetting> {

	public DistributorSettingDAO() {
		super(DistributorSetting.class);
		getDAOSupport().setPermissionTarget("DistributorSetting");
	}
	
	@Override
	@Transaction
	public void persist(DistributorSetting setting) {
		DistributorSetting existingSetting = null;
			
		try {
			existingSetting = loadByDistributorAndUser(setting.getDistributor(), setting.getUserId());
			// Only the flag is copied onto the loaded row, so the existing row keeps its identity.
			existingSetting.setEnabled(setting.isEnabled());
			super.persist(existingSetting);
		} catch (KeyNotFoundException e) {
			super.persist(setting);
		}			
		
	}
	
	public DistributorSetting loadByDistributorAndUser(String distributorId, Id userId) throws KeyNotFoundException {
		SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
		
		Criteria criteria = query.getCriteria();
		criteria.add(criteria.equal("userId", userId));
		// The key is lower-cased before matching, so "EM" and "em" look up the same value.
		criteria.add(criteria.equal("distributor", distributorId.toLowerCase()));
		
		return getDAOSupport().load(query);
	}
}
