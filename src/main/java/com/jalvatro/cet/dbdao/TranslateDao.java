/*
 * Mutable holder of six strings with paired setters and getters and no id field. Nothing is
 * validated, so any field may be null until set, and each getter returns whatever was last stored.
 */
package com.jalvatro.cet.dbdao;

public class TranslateDao {
	private String cet;
	private String date;
	private String paper;
	private String image;
	private String question;
	private String example_parse;
	/**
	 * Setters overwrite unconditionally.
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

	public void setImage(String image) {
		this.image = image;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public void setExample_parse(String example_parse) {
		this.example_parse = example_parse;
	}
	/**
	 * Getters return stored references.
	 */
	public String getCet() {
		return cet;
	}
	public String getExample_parse() {
		return example_parse;
	}
	public String getQuestion() {
		return question;
	}
	public String getDate() {
		return date;
	}

	public String getPaper() {
		return paper;
	}

	public String getImage() {
		return image;
	}
	
}
