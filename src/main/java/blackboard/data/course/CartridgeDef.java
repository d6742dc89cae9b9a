/*
 * Attribute-map keys for Cartridge. Its constructor seeds every key here: strings with null,
 * InstId and OrgId with 0L, and Type with its default.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public interface CartridgeDef extends BbObjectDef
{
  public static final String DESCRIPTION = "Description";
  public static final String IDENTIFIER = "Identifier";
  public static final String LICENSE_TEXT = "LicenseText";
  public static final String INSTID = "InstId";
  public static final String ORGID = "OrgId";
  public static final String PUBLISHER_NAME = "PublisherName";
  public static final String REQUESTURL = "RequestUrl";
  public static final String SECRET = "Secret";
  public static final String SERIALNO = "SerialNo";
  public static final String TITLE = "Title";
  public static final String TYPE = "Type";
}
