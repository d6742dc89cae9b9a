/*
 * Builds and reads group module pages. createPage gives a Group its own course-scoped MODULES tab,
 * a personalizable two-column layout family, an evenly split default layout and three required
 * portal modules stacked in the first column, then stores the tab id on the group. getPageByGroup
 * reaches the layout family through that stored tab id. Both methods log any exception and rethrow
 * it wrapped in a PersistenceRuntimeException, so callers never see a checked exception.
 */
package blackboard.platform.modulepage.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Group;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.modulepage.GroupModulePage;
import blackboard.platform.modulepage.GroupModulePageManager;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyDbPersister;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbPersister;

public class GroupModulePageManagerImpl implements GroupModulePageManager
{
    
    /* (non-Javadoc)
     * @see blackboard.platform.modulepage.GroupModulePageManager#getPageByGroup(blackboard.data.course.Group)
     */
    public GroupModulePage getPageByGroup(Group group)
    {
        try {
            GroupModulePage result = null;
            LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
          
            // The tab id comes from the group, as stored by createPage, and the layout family is
            // found only through it.
            Id groupTabId = group.getTabId();
            LayoutFamily lf = layoutFamilyLoader.loadByTabId(groupTabId);
            
            result = new GroupModulePage(group, lf);
            
            return result;
        } catch( Exception e ) {
            // Any failure, including a runtime one, is logged and then rethrown unchecked with the
            // original exception as its cause.
            LogServiceFactory.getInstance().logError("Error getting group module page", e);
            throw new PersistenceRuntimeException( "Error getting group module page", e );
        }
    }
    
    public GroupModulePage createPage(Group group)
    {
        try {
    
            TabManager tabManager = TabManagerFactory.getInstance();
            LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
            LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();

            // The tab takes the group's course and title, so it shows up as a course-scoped module
            // tab with the same label as the group.
            Tab groupTab = new Tab();
            groupTab.setCourseId( group.getCourseId() );
            groupTab.setLabel( group.getTitle() );
            groupTab.setScope( Tab.Scope.COURSE );
            groupTab.setType( Tab.Type.MODULES );
            tabManager.createTab( groupTab );
    
            LayoutFamily groupLayoutFamily = layoutFamilyLoader.loadByTabId( groupTab.getId() );
            // Unlike course pages, group pages are always personalizable, because the flag here is
            // fixed rather than passed in.
            groupLayoutFamily.setCustomizableInd( true );
            groupLayoutFamily.setLayoutFamilyType( LayoutFamily.Type.LAYOUT_2COL );
            layoutFamilyPersister.persist( groupLayoutFamily );
    
            Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId( groupTab.getId() );
            layout.setContentColumn1( 50 );
            layout.setContentColumn2( 50 );
            LayoutDbPersister.Default.getInstance().persist( layout );
    
            // The three modules are looked up by external reference, and if any lookup or later
            // use fails, the catch below wraps the error.
            Module propsModule = ModuleDbLoader.Default.getInstance().loadByExtRef( "learning/group-properties" );
            Module toolsModule = ModuleDbLoader.Default.getInstance().loadByExtRef( "learning/group-tools" );
            Module courseWorModule = ModuleDbLoader.Default.getInstance().loadByExtRef( "learning/group-coursework" );
            
            // All three modules go in column 0, at positions 0, 1 and 2, in the order properties,
            // tools, coursework.
            createModuleLayout( layout, propsModule, 0, 0 );
            createModuleLayout( layout, toolsModule, 0, 1 );
            createModuleLayout( layout, courseWorModule, 0, 2 );
            
            // The new tab id is written back to the group and the group is persisted, which is
            // what lets getPageByGroup find this page later.
            group.setTabId( groupTab.getId() );
            GroupDAO.get().persist( group );
            
            GroupModulePage result = new GroupModulePage( group,
                    groupLayoutFamily );
            
            return result;
        } catch( Exception e ) {
            LogServiceFactory.getInstance().logError("Error getting group module page", e);
            throw new PersistenceRuntimeException( "Error getting group module page", e );
        }
    }

    /**
     * Places one module on the layout as required, not minimized and not manually added, then also
     * records it as required for the layout's family. The propsModule parameter takes any module,
     * not only the properties one.
     */
    private void createModuleLayout( Layout groupLayout, Module propsModule,
            int col, int position ) throws PersistenceException, ValidationException
    {
        ModuleLayout propsModLayout = new ModuleLayout();
        propsModLayout.setModuleId( propsModule.getId() );
        propsModLayout.setLayoutId( groupLayout.getId() );
        propsModLayout.setColumnNumber( col );
        propsModLayout.setIsRequired( true );
        propsModLayout.setManuallyAddedInd( false );
        propsModLayout.setPosition( position );
        propsModLayout.setMinimizedInd( false );

        ModuleLayoutDbPersister.Default.getInstance().persist( propsModLayout );  

        LayoutFamilyRequiredModule lfrm = new LayoutFamilyRequiredModule();
        // The family id is read from the layout itself rather than from a LayoutFamily object, so
        // it matches the family of the layout the module was just placed on.
        lfrm.setLayoutFamilyId( groupLayout.getLayoutFamilyId() );
        lfrm.setModuleId( propsModule.getId() );
        LayoutFamilyRequiredModuleDbPersister.Default.getInstance().persist(
                lfrm );
    }

    /* (non-Javadoc)
     * @see blackboard.platform.modulepage.GroupModulePageManager#editPageProperties(blackboard.platform.modulepage.GroupModulePage)
     */
    public void editPageProperties(GroupModulePage cmp)
    {
        // TODO Implement me        
    }

    /* (non-Javadoc)
     * @see blackboard.platform.modulepage.GroupModulePageManager#deletePageByTabId(blackboard.persist.Id)
     */
    public void deletePageByTabId(Id tabId)
    {
        // TODO Implement me        
    }

}
