/*
 * Declares, once at class load, the shared map between Sponsorship fields and the sponsorships
 * table. The loader builds its queries from this map and the persister writes through it. The
 * filter and sort names used by the loader, such as TabId, Area and Position, are the field names
 * given here.
 */
package blackboard.portal.persist.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Sponsorship;

public class SponsorshipDbMap
{
	public static final DbObjectMap MAP;
    static
    {
    	MAP = new DbBbObjectMap(Sponsorship.class, "sponsorships");
    	MAP.addMapping(new DbIdMapping("id", Sponsorship.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    	// TabId is an Id of type Tab.DATA_TYPE stored in tab_pk1, and it is the field loadByTabId
    	// filters on.
    	MAP.addMapping(new DbIdMapping("TabId", Tab.DATA_TYPE, "tab_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	MAP.addMapping(new DbStringMapping("Area", "area_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	MAP.addMapping(new DbStringMapping("Href", "href", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	// ImageSrc and Text pass an extra trailing true that the other string mappings omit, and
    	// Text is mapped as a CLOB column, out_sourced_text.
    	MAP.addMapping(new DbStringMapping("ImageSrc", "img", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    	MAP.addMapping(new DbClobMapping("Text", "out_sourced_text", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    	MAP.addMapping(new DbStringMapping("ScreenShot", "screen_shot", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	// Position is the sort key for both list loaders, so changing its field name means
    	// changing their addOrderBy calls too.
    	MAP.addMapping(new DbIntegerMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	MAP.addMapping(new DbIntegerMapping("ImageHeight", "img_height", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	MAP.addMapping(new DbIntegerMapping("ImageWidth", "img_width", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    	DbBbEnumMapping mgtMap = new DbBbEnumMapping("SponsorshipType", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    	// The stored strings differ from the enum names: IMAGE is written as LOCAL and TEXT as
    	// OUT, and only NONE matches its own name.
    	mgtMap.bind(Sponsorship.Type.NONE, "NONE");
    	mgtMap.bind(Sponsorship.Type.IMAGE, "LOCAL");
    	mgtMap.bind(Sponsorship.Type.TEXT, "OUT");
    	mgtMap.setDefault(Sponsorship.Type.DEFAULT);
    	MAP.addMapping(mgtMap);
    }
}
