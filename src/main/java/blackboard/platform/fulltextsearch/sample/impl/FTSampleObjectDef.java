/*
 * Holds the testRunKey property name that sample-object queries filter on.
 */
package blackboard.platform.fulltextsearch.sample.impl;

import blackboard.data.IdentifiableDef;

public interface FTSampleObjectDef extends IdentifiableDef {

    public static final String TEST_RUN_KEY = "testRunKey";

}
