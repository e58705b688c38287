/*
 * Mutable holder filled field by field through setters; of its five string fields only language
 * and meaning have getters, so the other three can be set but not read back through this class.
 */
package com.items;

/**
 * One row of the names table: a language and its meanings as a JSON array.
 */
public class LanguageItem {
	private String id;
	private String code;
	private String language;
	private String meaning;
	private String info;

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
