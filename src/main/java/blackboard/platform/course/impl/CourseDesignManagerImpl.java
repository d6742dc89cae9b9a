/*
 * Reads and changes a course's navigation settings. The table of contents comes from the course
 * map manager for the context's course, user and membership. loadCourseEntryPoints filters that
 * list to entry-point candidates, and getCourseEntryPoint picks one from the filtered list. Menu
 * view style is written to the course registry and the entry point goes through the course TOC
 * manager. Nav style, colours, button style and content view are saved by reloading the Course by
 * id, changing fields and persisting it.
 */
package blackboard.platform.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Course;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.coursemap.MapItem;
import blackboard.data.navigation.CourseMenu;
import blackboard.data.navigation.CourseToc;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.context.Context;
import blackboard.platform.course.CourseDesignManager;
import blackboard.platform.coursemap.CourseMapManager;
import blackboard.platform.coursemap.CourseMapManagerFactory;
import blackboard.platform.coursemenu.CourseTocManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of CourseDesignManager
 *
 */
public class CourseDesignManagerImpl implements CourseDesignManager
{

	@Override
	public List<CourseTocItem> loadCourseToc(Context ctx) throws PersistenceException
	{
		List<CourseTocItem> result = new ArrayList<CourseTocItem>();
		CourseMapManager cmm = CourseMapManagerFactory.getInstance();
		// Each returned MapItem is cast to CourseTocItem, so this call must yield only that
		// subtype for the loop below to succeed.
		List<MapItem> mapItems = cmm.getItems(null, ctx.getCourse(), ctx.getUser(), ctx.getCourseMembership(), false);
		for(MapItem m : mapItems)
			result.add((CourseTocItem)m);

		return result;
	}

	@Override
	public List<CourseTocItem> loadCourseEntryPoints(Context ctx) throws PersistenceException
	{
		List<CourseTocItem> tocList = loadCourseToc(ctx);
		List<CourseTocItem> courseEntryPoints = new ArrayList<CourseTocItem>();

		for(CourseTocItem toc : tocList)
		{
			// Keeps only items that are not subheaders, dividers or empty containers, are
			// available, and do not target a URL. For example, an available folder with content is
			// kept, while an available external link is dropped because its target type is URL.
			if (toc.getIsSubheader() == false
					&& toc.getIsDivider() == false
					&& toc.isAvailable() == true
					&& toc.getIsEmptyContainer() == false
					&& toc.getCourseToc().getTargetType() != CourseToc.Target.URL
					)
			{
				courseEntryPoints.add(toc);
			}
		}

		return courseEntryPoints;
	}

	@Override
	public CourseTocItem getCourseEntryPoint(List<CourseTocItem> courseEntryPoints)
	{
		for(CourseTocItem toc : courseEntryPoints)
		{
			// The first item flagged as entry point wins, in list order.
			if (toc.getCourseToc().getIsEntryPoint()){
				return toc;
			}
		}

		// With no flagged item, the first candidate is used. An empty list has no fallback, so
		// get(0) throws IndexOutOfBoundsException and callers must pass a non-empty list.
		return courseEntryPoints.get(0);
	}

	@Override
	public CourseMenu.MenuStyle loadCourseMenuViewStyle(Course crs)
	{
		CourseMenu courseMenu = new CourseMenu(crs);
		return courseMenu.getMenuStyle();
	}

	@Override
	public String loadCourseContentView(Course crs)
	{
		return crs.getDefaultViewContent().toFieldName();
	}

	@Override
	public void updateCourseMenuViewStyle(Course crs, CourseMenu.MenuStyle menuStyle)
	{
		// The style is stored per course under the course_menustyle registry entry as the style's
		// registry key, not as the enum itself.
		CourseRegistryUtil.setString(crs.getId(), "course_menustyle", menuStyle.getRegistryKey());
	}

	@Override
	public void updateCourseEntryPoint(Course crs, Id entryPointCourseTocId) throws ValidationException, PersistenceException
	{
		CourseTocManagerFactory.getInstance().updateCourseEntryPoint(crs.getId(), entryPointCourseTocId);
	}

	@Override
	public void updateCourseMenuStyle(Course crs, Course.NavStyle menuNavStyle, String textMenuTextColor,
			String textMenuBackgroundColor, String buttonMenuStyleName, String buttonMenuButtonShape,
			String buttonMenuButtonType)
			throws ValidationException, PersistenceException
	{
		// Edits are applied to the Course freshly loaded by id, not to crs, so only the fields set
		// below change in the persisted row.
		Course loadedCourse = CourseDbLoader.Default.getInstance().loadById(crs.getId());
		loadedCourse.setNavStyle(menuNavStyle);
		loadedCourse.setNavColorFg(textMenuTextColor);
		loadedCourse.setNavColorBg(textMenuBackgroundColor);
		// The button style changes only when all three strings are non-empty; if any is empty, the
		// course keeps its current button style id. Shape and type are parsed from their
		// path-component strings before the lookup.
		if(StringUtil.notEmpty(buttonMenuStyleName) && StringUtil.notEmpty(buttonMenuButtonShape) && StringUtil.notEmpty(buttonMenuButtonType)){
			ButtonStyleDbLoader buttonLoader = ButtonStyleDbLoader.Default.getInstance();
			ButtonStyle buttonStyle = buttonLoader.loadByNameAndShapeAndType(buttonMenuStyleName, ButtonStyle.Shape.fromPathComponent(buttonMenuButtonShape),
					ButtonStyle.Type.fromPathComponent(buttonMenuButtonType));
			loadedCourse.setButtonStyleId(buttonStyle.getId());
		}
		// Nav style and both colours are persisted even when the button style branch was skipped.
		CourseDbPersister.Default.getInstance().persist(loadedCourse);
	}
	
	@Override
	public void updateCourseContentView(Course crs, Course.ContentView selectedContentView) throws ValidationException, PersistenceException{
			// Same reload, set and persist sequence as the menu style update, touching only the
			// default content view.
			Course loadedCourse = CourseDbLoader.Default.getInstance().loadById(crs.getId());
			loadedCourse.setDefaultViewContent(selectedContentView);
			CourseDbPersister.Default.getInstance().persist(loadedCourse);
	}

}
