/*
 * Describes how PortfolioPageTemplate objects are stored in the prtfl_page_tmplt table. MAP is a
 * reflection-based object map and the enum names each column. The static block registers one
 * mapping per bean property against those column names. PortfolioPageTemplateDbLoaderImpl builds
 * its queries from MAP and refers to these property names, such as id, portfolioTemplateId and
 * displayOrder.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.PortfolioPageTemplate;

public class PortfolioPageTemplateDbMap
{
    /**
     * Created empty here. The static block below adds the mappings during class initialization,
     * which completes before any outside code can read MAP.
     */
    public static final DbObjectMap MAP = new ReflectionObjectMap(
        PortfolioPageTemplate.class, "prtfl_page_tmplt");

    /** Database Columns */
    public enum PortfolioPageTemplateDbColumns
    {
    	/** Primary Key of prtfl_page_tmplt table */
    	PK1("pk1"),

        /** Date Created */
        DTCREATED("dtcreated"),

        /** Date Modified */
        DTMODIFIED("dtmodified"),

        /** prtfl_tmplt_pk1 */
        PRTFL_TMPLT_PK1("prtfl_tmplt_pk1"),

        /** display order */
        DISPLAY_ORDER("display_order"),

        /** instructions */
        INSTRUCTIONS("instructions"),

        /** footer */
        FOOTER("footer"),

        /** footer ind check */
        FOOTER_IND("footer_available_ind"),

        /** footer type */
        FOOTER_TYPE("footer_type"),

        /** header */
        HEADER("header"),

        /** header ind check */
        HEADER_IND("header_available_ind"),

        /** header type */
        HEADER_TYPE("header_type"),

        /** title */
        TITLE("title"),

        /** removable ind check */
        REMOVABLE("removable_ind"),

        /** description */
        DESCRIPTION("description");

        /**
         * Holds the literal column name that the mappings read through .name. Changing a value
         * here changes the column every mapping that uses it points at.
         */
        public final String name;

        PortfolioPageTemplateDbColumns(final String iColumnName)
        {
            this.name = iColumnName;
        }

        public String getName()
        {
            return name;
        }
    }

    static
    {
    	// The id mapping is the only one passing OUTPUT and NONE instead of INPUT and INPUT. Its
    	// final flag is true, where the other id, integer and boolean mappings pass false.
    	MAP.addMapping(new DbIdMapping("id", PortfolioPageTemplate.DATA_TYPE, PortfolioPageTemplateDbColumns.PK1.name,
                DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

		MAP.addMapping(new DbIdMapping("portfolioTemplateId",
				PortfolioPageTemplate.DATA_TYPE,
				PortfolioPageTemplateDbColumns.PRTFL_TMPLT_PK1.name,
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIntegerMapping("displayOrder",
				PortfolioPageTemplateDbColumns.DISPLAY_ORDER.name,
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("removable",
				PortfolioPageTemplateDbColumns.REMOVABLE.name,
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("instructions",
				PortfolioPageTemplateDbColumns.INSTRUCTIONS.name,
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("title",
				PortfolioPageTemplateDbColumns.TITLE.name, DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("description",
				PortfolioPageTemplateDbColumns.DESCRIPTION.name,
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		// Footer and header each map to a pair of columns, the text column and its type column,
		// through DbFormattedTextClobMapping.
		MAP.addMapping(new DbFormattedTextClobMapping("footer",
				PortfolioPageTemplateDbColumns.FOOTER.name,
				PortfolioPageTemplateDbColumns.FOOTER_TYPE.name, DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbFormattedTextClobMapping("header",
				PortfolioPageTemplateDbColumns.HEADER.name,
				PortfolioPageTemplateDbColumns.HEADER_TYPE.name, DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbBooleanMapping("footerInd",
				PortfolioPageTemplateDbColumns.FOOTER_IND.name,
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("headerInd",
				PortfolioPageTemplateDbColumns.HEADER_IND.name,
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// The created and modified date mappings take no arguments, so neither DTCREATED nor
		// DTMODIFIED from the enum is referenced here.
		MAP.addMapping(new DateCreatedMapping());
		MAP.addMapping(new DateModifiedMapping());

    	}


}
