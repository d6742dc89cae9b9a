package blackboard.platform.blog.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * The XML definitions shared by the blog XML loader and persister (the common ones; the blog
 * element names are written in place).
 */
public interface BlogXmlDef extends CommonXmlDef
{
}
