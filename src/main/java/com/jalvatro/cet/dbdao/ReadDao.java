/*
 * Mutable holder for one record with an int id and thirty-one string fields, written through
 * setters and read through getters. No method derives, validates or links values, so any field may
 * be null, empty or out of step with the others. Unlike ListenDao it has no audio field but adds
 * html_num and question, and it widens the numbered slots from four to twenty.
 */
package com.jalvatro.cet.dbdao;

public class ReadDao {
	/**
	 * Defaults to 0 until setId is called; no constructor is declared, so a new instance starts
	 * with every string null.
	 */
	private int id;
	private String cet;
	private String date;
	private String paper;
	private String listtitle;
	/**
	 * Held as a string like question_num and relate_num, so no numeric parsing or range check is
	 * done here.
	 */
	private String html_num;
	private String question;
	private String question_num;
	private String type;
	private String parse;
	/**
	 * an1 to an20 are twenty separate fields rather than an array, so code that needs them all
	 * must call each getter by name; adding a slot means adding a field, a setter and a getter
	 * together.
	 */
	private String an1;
	private String an2;
	private String an3;
	private String an4;
	private String an5;
	private String an6;
	private String an7;
	private String an8;
	private String an9;
	private String an10;
	private String an11;
	private String an12;
	private String an13;
	private String an14;
	private String an15;
	private String an16;
	private String an17;
	private String an18;
	private String an19;
	private String an20;
	/**
	 * Not matched against any numbered slot here; its content is whatever the caller stored.
	 */
	private String right;
	private String relate_num;
	/**
	 * Setters replace the field directly with no null or format check, and their calling order
	 * does not matter.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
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
	
	public void setHtml_num(String html_num) {
		this.html_num = html_num;
	}
	
	public void setQuestion(String question) {
		this.question = question;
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

	

	/**
	 * Filling only some numbered slots is allowed; the rest stay null.
	 */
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
	
	public void setAn5(String an5) {
		this.an5 = an5;
	}

	public void setAn6(String an6) {
		this.an6 = an6;
	}
	public void setAn7(String an7) {
		this.an7 = an7;
	}

	public void setAn8(String an8) {
		this.an8 = an8;
	}
	public void setAn9(String an9) {
		this.an9 = an9;
	}

	public void setAn10(String an10) {
		this.an10 = an10;
	}
	public void setAn11(String an11) {
		this.an11 = an11;
	}

	public void setAn12(String an12) {
		this.an12 = an12;
	}
	public void setAn13(String an13) {
		this.an13 = an13;
	}

	public void setAn14(String an14) {
		this.an14 = an14;
	}
	public void setAn15(String an15) {
		this.an15 = an15;
	}

	public void setAn16(String an16) {
		this.an16 = an16;
	}
	public void setAn17(String an17) {
		this.an17 = an17;
	}

	public void setAn18(String an18) {
		this.an18 = an18;
	}
	public void setAn19(String an19) {
		this.an19 = an19;
	}

	public void setAn20(String an20) {
		this.an20 = an20;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public void setRelate_num(String relate_num) {
		this.relate_num = relate_num;
	}

	/**
	 * Getters return the stored reference with no fallback for values never set.
	 */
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

	

	public String getHtml_num() {
		return html_num;
	}
	public String getQuestion() {
		return question;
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

	

	/**
	 * Getters for the numbered slots mirror the setters one to one, an1 through an20.
	 */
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

	public String getAn5() {
		return an5;
	}

	public String getAn6() {
		return an6;
	}

	public String getAn7() {
		return an7;
	}

	public String getAn8() {
		return an8;
	}
	public String getAn9() {
		return an9;
	}


	public String getAn10() {
		return an10;
	}
	public String getAn11() {
		return an11;
	}


	public String getAn12() {
		return an12;
	}
	public String getAn13() {
		return an13;
	}


	public String getAn14() {
		return an14;
	}
	public String getAn15() {
		return an15;
	}


	public String getAn16() {
		return an16;
	}
	public String getAn17() {
		return an17;
	}


	public String getAn18() {
		return an18;
	}
	public String getAn19() {
		return an19;
	}


	public String getAn20() {
		return an20;
	}

	public String getRight() {
		return right;
	}

	public String getRelate_num() {
		return relate_num;
	}

}
