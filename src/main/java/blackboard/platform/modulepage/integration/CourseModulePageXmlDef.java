package blackboard.platform.modulepage.integration;

/**
 * XML layout of exported course module pages (element names are written in place by
 * CourseModulePageXmlPersister).
 */
public interface CourseModulePageXmlDef
{
}
