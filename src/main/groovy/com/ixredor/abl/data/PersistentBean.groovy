/*
 * An entity with its Hibernate entity name; bean['attr'] reads and writes the entity's attribute.
 */
package com.ixredor.abl.data

public class PersistentBean {
	final Object entity
	final String entityName

	public PersistentBean(Object anEntity, String anEntityName) {
		entity = anEntity
		entityName = anEntityName
	}

	public Object getBean() {
		return entity
	}

	public Object getAt(String anAttrName) {
		return entity[anAttrName]
	}

	public void putAt(String anAttrName, Object aValue) {
		entity[anAttrName] = aValue
	}
}
