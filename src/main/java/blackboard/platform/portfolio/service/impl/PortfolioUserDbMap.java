/*
 * Maps PortfolioUser objects to the prtfl_user table, using the column names held by the nested
 * enum. The shared MAP is built once when the class loads and used by the portfolio user loader
 * and persister.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.PortfolioUser;

public class PortfolioUserDbMap
{
	/**
	 * Keeps the three column names in one place. The mappings below read them through getName
	 * rather than repeating the strings.
	 */
	public static enum PortfolioUserDbColumns
	{
		PK1("pk1"),
		PRTFL_PK1("prtfl_pk1"),
		USERS_PK1("users_pk1");
		
		public final String name;
		
		PortfolioUserDbColumns(String iColumnName)
		{
			name = iColumnName;
		}
		
		public String getName()
		{
			return name;
		}
	}
	
	public static final DbObjectMap MAP;
	
	static
	{
		MAP = new ReflectionObjectMap(PortfolioUser.class, "prtfl_user");
		// Only the primary key uses OUTPUT, NONE and true; the two link columns use INPUT, INPUT
		// and false.
		MAP.addMapping(new DbIdMapping("id", PortfolioUser.DATA_TYPE, PortfolioUserDbColumns.PK1.getName(), DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbIdMapping("portfolioId", PortfolioUser.DATA_TYPE, PortfolioUserDbColumns.PRTFL_PK1.getName(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("userId", PortfolioUser.DATA_TYPE, PortfolioUserDbColumns.USERS_PK1.getName(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
}
