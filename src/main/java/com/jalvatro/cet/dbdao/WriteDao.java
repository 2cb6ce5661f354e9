/*
 * Mutable holder of six strings, the same members as TranslateDao, with paired setters and getters
 * and no id. No check or derivation occurs, so unset fields read back as null and each getter
 * returns the last stored value.
 */
package com.jalvatro.cet.dbdao;

public class WriteDao {
	private String cet;
	private String date;
	private String paper;
	private String image;
	private String question;
	private String example_parse;
	/**
	 * Setters accept null.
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
	 * Getters apply no defaults.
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
