package blackboard.platform.branding.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.service.ColorPaletteDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.portal.persist.impl.PortalBrandingDbMap;

import java.util.List;

/**
 * This is an implementation of the ColorPaletteDAO interface
 */
public class ColorPaletteDAOImpl extends SimpleDAO<ColorPalette> implements ColorPaletteDAO {
	public ColorPaletteDAOImpl() {
		// "ColorPalette" is the name under which the DAO support resolves its object map.
		super(ColorPalette.class, "ColorPalette");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see blackboard.platform.branding.service.ColorPaletteDAO#getAllColorPalettes()
	 */
	@Override
	public List<ColorPalette> getAllColorPalettes() {
		return getDAOSupport().loadAll();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see blackboard.platform.branding.service.ColorPaletteDAO#getColorPaletteByColorPaletteId(blackboard.persist.Id)
	 */
	@Override
	public ColorPalette getColorPaletteByColorPaletteId(final Id colorPaletteId) throws KeyNotFoundException,
			PersistenceRuntimeException {
		return (ColorPalette) getDAOSupport().loadById(colorPaletteId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see blackboard.platform.branding.service.ColorPaletteDAO#createColorPalette(blackboard.platform.branding.common.ColorPalette)
	 */
	@Override
	public void createColorPalette(final ColorPalette colorPalette) throws PersistenceRuntimeException {
		getDAOSupport().insert(colorPalette);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see blackboard.platform.branding.service.ColorPaletteDAO#updateColorPalette(blackboard.platform.branding.common.ColorPalette)
	 */
	@Override
	public void updateColorPalette(final ColorPalette colorPalette) throws PersistenceRuntimeException {
		getDAOSupport().update(colorPalette);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see blackboard.platform.branding.service.ColorPaletteDAO#deleteColorPaletteByColorPaletteId(blackboard.persist.Id)
	 */
	@Override
	public void deleteColorPaletteByColorPaletteId(final Id colorPaletteId) throws PersistenceRuntimeException {
		getDAOSupport().deleteById(colorPaletteId);
	}

	@Override
	public ColorPalette getColorPaletteByBrandingId(final Id brandingId) throws PersistenceRuntimeException
	{
		// Create a SimpleJoinQuery object based on the ColorPalette map
		final SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "cp_a");

		// Set single object to true
		q.setSingleObject(true);

		// Join with PortalBranding based on the ColorPaletteId from Branding
		final SimpleJoinQuery.Join j = q.addJoin(SimpleJoinQuery.JoinType.Inner, PortalBrandingDbMap.MAP, "branding", "ColorPaletteId", "id",
				false);

		// Add a check for the branding Id so as to create a criteria object
		final Criteria joinCriteria = j.getCriteria();

		// Create a CriterionBuilder based on the branding used while joins
		final CriterionBuilder m = joinCriteria.createBuilder("branding");
		// A null brandingId matches no branding id in an equality condition, so the lookup
		// resolves to null.
		joinCriteria.add(m.equal("id", brandingId));

		ColorPalette colorPalette;

		try {
			// Returns null when nothing matches instead of throwing, unlike the other lookups in
			// this class.
			colorPalette = (ColorPalette) getDAOSupport().load(q);
		} catch (final KeyNotFoundException e) {
			colorPalette = null;
		}

		return colorPalette;
	}

	/**
	 * Queries the appropriate color palette
	 * 
	 * @param extRef
	 *            the external reference string to the color palette
	 * @return the color palette associated with this external reference
	 */
	@Override
	public ColorPalette getColorPaletteByExtRef(final String extRef) throws KeyNotFoundException,
			PersistenceRuntimeException {
		// A missing external reference propagates as KeyNotFoundException instead of returning
		// null.
		final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "cp");
		query.addWhere("extRef", extRef);
		// With several palettes sharing an external reference, which one is returned depends on
		// the DAO support's single-load behaviour.
		return (ColorPalette) getDAOSupport().load(query);
	}
}
