/*
 * Mutable holder for one record of fourteen strings plus an int id, filled through setters and
 * read back through matching getters. Nothing is computed or checked, so each getter returns
 * exactly what its setter last stored, or the default if it was never called.
 */
package com.jalvatro.cet.dbdao;

public class ListenDao {
	/**
	 * Stays 0 until setId is called, since the class declares no constructor.
	 */
	private int id;
	private String cet;
	private String date;
	private String paper;
	private String listtitle;
	private String audio;
	/**
	 * Numeric-looking values such as this and relate_num are held as text, so no parsing or range
	 * check happens here.
	 */
	private String question_num;
	private String type;
	private String parse;
	/**
	 * The four numbered slots an1 to an4 are independent fields; none is required, and unset ones
	 * read back as null.
	 */
	private String an1;
	private String an2;
	private String an3;
	private String an4;
	/**
	 * Stored as given and never compared with an1 to an4 by this class.
	 */
	private String right;
	private String relate_num;
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public String getCet() {
		return cet;
	}

	public String getDate() {
		return date;
	}

	public String getPaper() {
		return paper;
	}

	public String getListtitle() {
		return listtitle;
	}

	

	public String getAudio() {
		return audio;
	}
	public String getQuestion_num() {
		return question_num;
	}
	public String getType() {
		return type;
	}

	public String getParse() {
		return parse;
	}

	

	public String getAn1() {
		return an1;
	}
	public String getAn2() {
		return an2;
	}
	public String getAn3() {
		return an3;
	}

	public String getAn4() {
		return an4;
	}

	
	public String getRight() {
		return right;
	}

	public String getRelate_num() {
		return relate_num;
	}

	

	/**
	 * Every setter overwrites the field outright and accepts null.
	 */
	public void setCet(String cet) {
		this.cet = cet;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public void setListtitle(String listtitle) {
		this.listtitle = listtitle;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
	public void setQuestion_num(String question_num) {
		this.question_num = question_num;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setParse(String parse) {
		this.parse = parse;
	}

	

	public void setAn1(String an1) {
		this.an1 = an1;
	}
	public void setAn2(String an2) {
		this.an2 = an2;
	}

	public void setAn3(String an3) {
		this.an3 = an3;
	}

	public void setAn4(String an4) {
		this.an4 = an4;
	}


	public void setRight(String right) {
		this.right = right;
	}

	public void setRelate_num(String relate_num) {
		this.relate_num = relate_num;
	}

	

}
