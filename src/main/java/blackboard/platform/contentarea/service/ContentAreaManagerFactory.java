/*
 * Hands out a ContentAreaManager by building a new ContentAreaManagerImpl on every call.
 */
package blackboard.platform.contentarea.service;

import blackboard.platform.contentarea.service.impl.ContentAreaManagerImpl;

public class ContentAreaManagerFactory {

    public static ContentAreaManager getInstance() {

        return new ContentAreaManagerImpl();
        
    }

}
