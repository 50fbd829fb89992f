package com.dalrivo.framework.contract;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: Repository
 * @Description:
 *                an interface for loading and 
 *                storing {@link Serializable} objects.
 * @param <T> a type of data object
 * 
 */
public interface Repository<T> {

	/**
	 * create object into database.
	 * @param entities a data object list
	 * @return the number of created objects
	 */
	public int create(Serializable... entities);

	/**
	 * delete objects indicated by the object ids.
	 * @param ids object ids to delete
	 * @return the number of deleted objects
	 */
	public int deleteByIds(String... ids);

	/**
	 * load all objects.
	 * @return an object list
	 */
	public List<T> queryAll();

	/**
	 * load objects with specified attributes.
	 * @param fields a filter {@link Map} to specify attributes
	 * @return an object list
	 */
	public List<T> queryByFields(Map<String, Object> fields);

	/**
	 * check whether an object indicated by the object id exists.
	 * @param id a object id to validate
	 * @return true if the object exists, otherwise false
	 */
	public boolean exists(String id);

	/**
	 * delete objects.
	 * @param entities a data object list to delete
	 * @return the number of deleted objects
	 */
	public int delete(Serializable... entities);

	/**
	 * load data object indicated by the object id.
	 * @param id a object id to load
	 * @return an object indicated by the object id
	 */
	public T getById(String id);

	/**
	 * update data object.
	 * @param entities a data object list to update
	 * @return the number of updated objects
	 */
	public int update(Serializable... entities);

	/**
	 * create object if not exists, otherwise update it.
	 * @param entities a data object list to create or update
	 * @return the number of created or updated objects
	 */
	public int createOrUpdate(Serializable... entities);

	public default int save(Serializable... entities) {
		return createOrUpdate(entities);
	}

	public default T findById(String id) {
		return getById(id);
	}

}
