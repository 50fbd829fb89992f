/*
 * Adapts an OrmLite DAO keyed by String ids to the Repository contract, turning each SQLException
 * into a log line plus a neutral result: 0, false, null or an empty list. Methods taking several
 * entities handle them one by one, so a failing entity is skipped and the count covers only the
 * rows the others changed.
 */
package com.dalrivo.framework.data.ormlite;

import com.j256.ormlite.dao.Dao;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: OrmLiteRepository
 * @Description: {@link Repository} implementation for {@link com.j256.ormlite.dao.Dao}
 * @param <T> a type of data object
 * 
 */
public class OrmLiteRepository<T> implements Repository<T> {

	private final SmartLogger logger = LoggerFactory2.getLogger((OrmLiteRepository.class));

	/**
	 * Keyed by String, matching the String ids taken by deleteByIds, exists and getById.
	 */
	private final Dao<T, String> dao;

	public OrmLiteRepository(Dao<T, String> dao) {
		this.dao = dao;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#create(java.io.Serializable[])
	 */
	@Override
	public int create(Serializable... entities) {
		// Sums the rows each create reports, e.g. three entities with the second one failing gives
		// 2.
		int found = 0;
		for (Serializable entity : entities) {
			@SuppressWarnings("unchecked")
			T data = (T) entity;
			try {
				found += dao.create(data);
			} catch (SQLException e) {
				logger.logThrowableLine(e);
			}
		}
		return found;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#deleteByIds(java.lang.String[])
	 */
	@Override
	public int deleteByIds(String... ids) {
		int found = 0;
		try {
			// Deletes all the ids in one DAO call, so a single failure returns 0 for the whole
			// batch.
			found = dao.deleteIds(Arrays.asList(ids));
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
		return found;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#queryAll()
	 */
	@Override
	public List<T> queryAll() {
		List<T> foundList = null;
		try {
			foundList = dao.queryForAll();
			// Never returns null: both a null DAO result and an error become an empty list, which
			// is immutable, so callers cannot add to it.
			if (foundList == null) {
				foundList = Collections.emptyList();
			}
		} catch (SQLException e) {
			foundList = Collections.emptyList();
			logger.logThrowableLine(e);
		}
		return foundList;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#queryByFields(java.util.Map)
	 */
	@Override
	public List<T> queryByFields(Map<String, Object> fields) {
		List<T> foundList = null;
		try {
			// Matches rows whose named columns equal every value in the map, with the same
			// empty-list fallback as queryAll.
			foundList = dao.queryForFieldValues(fields);
			if (foundList == null) {
				foundList = Collections.emptyList();
			}
		} catch (SQLException e) {
			foundList = Collections.emptyList();
			logger.logThrowableLine(e);
		}
		return foundList;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#exists(java.lang.String)
	 */
	@Override
	public boolean exists(String id) {
		try {
			// Gives false both for a missing id and for a query error.
			return dao.idExists(id);
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#delete(java.io.Serializable[])
	 */
	@Override
	public int delete(Serializable... entities) {
		int found = 0;
		for (Serializable entity : entities) {
			@SuppressWarnings("unchecked")
			T data = (T) entity;
			try {
				// Summed per entity as in create, so a failed delete adds nothing.
				found += dao.delete(data);
			} catch (SQLException e) {
				logger.logThrowableLine(e);
			}
		}
		return found;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#getById(java.lang.String)
	 */
	@Override
	public T getById(String id) {
		T data = null;
		try {
			// Stays null both when no row has the id and when the query fails.
			data = dao.queryForId(id);
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
		return data;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#update(java.io.Serializable[])
	 */
	@Override
	public int update(Serializable... entities) {
		int found = 0;
		for (Serializable entity : entities) {
			@SuppressWarnings("unchecked")
			T data = (T) entity;
			try {
				found += dao.update(data);
			} catch (SQLException e) {
				logger.logThrowableLine(e);
			}
		}
		return found;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.Repository#createOrUpdate(java.io.Serializable[])
	 */
	@Override
	public int createOrUpdate(Serializable... entities) {
		int found = 0;
		for (Serializable entity : entities) {
			@SuppressWarnings("unchecked")
			T data = (T) entity;
			try {
				// Adds the lines changed by each insert or update, so the total counts rows, not
				// entities.
				found += dao.createOrUpdate(data).getNumLinesChanged();
			} catch (SQLException e) {
				logger.logThrowableLine(e);
			}
		}
		return found;
	}

}
