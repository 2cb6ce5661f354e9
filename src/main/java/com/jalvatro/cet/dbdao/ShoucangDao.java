/*
 * Filled by MyDataBase.read, which matches each column of a record row to setCet or setId by name.
 */
package com.jalvatro.cet.dbdao;

/**
 * One recorded question: its id and level.
 */
public class ShoucangDao {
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
