/*
 * Gives serializable model objects a nullable Long id, with equality and hash code based on that
 * id and the exact runtime class. Two objects of the same class that both have a null id are
 * equal.
 */
package com.evdetix.expensemanagercommon.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 6630265574823577954L;
	protected Long id;

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {	return true; }
		if (obj == null) { return false; }
		// The exact class check means a subclass object never equals a parent-class object, even
		// when their ids match.
		if (getClass() != obj.getClass()) { return false; }
		BaseEntity other = (BaseEntity) obj;
		if (id == null) {
			if (other.id != null) { return false; }
		} else if (!id.equals(other.id)) { return false; }
		return true;
	}
}
