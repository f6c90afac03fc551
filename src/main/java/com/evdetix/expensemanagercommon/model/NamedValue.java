/*
 * Pairs a name with a string value on a BaseEntity, which can carry a database id; two
 * constructors set the id and two leave it unset.
 */
package com.evdetix.expensemanagercommon.model;

public class NamedValue extends BaseEntity {
	
	private static final long serialVersionUID = 8244127917878567134L;
	private String name;
	private String value;
	
	public NamedValue(long id , String name, String value){
		this.id = id;
		this.name = name;
		this.value = value;
	}
	
	public NamedValue(long id , String name){
		this.id = id;
		this.name = name;
	}

	public NamedValue(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	/**
	 * This constructor sets value to the empty string, but the id-and-name constructor leaves
	 * value null.
	 */
	public NamedValue(String name){
		this.name = name;
		this.value = "";
	}


	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value){
		this.value = value;
	}

}
