package com.dalrivo.framework.contract;

/**
 * @ClassName: RepositoryFactory
 * @Description: the factory that provides Repository of data object type
 * 
 */
public interface RepositoryFactory {

	/**
	 * Returns a repository for objects of the given data class.
	 */
	public <T> Repository<T> getRepository(Class<T> clazz);

}
