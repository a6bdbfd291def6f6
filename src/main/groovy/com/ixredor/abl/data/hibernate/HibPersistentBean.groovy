/*
 * The PersistentBean of a map-based (dynamic-map) Hibernate entity.
 */
package com.ixredor.abl.data.hibernate

import com.ixredor.abl.data.PersistentBean

public class HibPersistentBean extends PersistentBean {
	public HibPersistentBean(Map anEntity, String anEntityName) {
		super(anEntity, anEntityName)
	}

	public Map getMap() {
		return entity
	}
}
