/*
 * Mutable holder pairing an int id with a cet string; setters store values unchecked.
 */
package com.jalvatro.cet.dbdao;

public class ErrorDao {
	private int id;
	private String cet;
	public void setCet(String cet) {
		this.cet = cet;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public String getCet() {
		return cet;
	}
}
