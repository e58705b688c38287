/*
 * Immutable value: all five strings are fixed by the constructor, whose argument order is base,
 * transliteration, meaning, info, q, and every field but info has a getter.
 */
package com.items;

import java.io.Serializable;

/**
 * One name in one language. Serializable so that a list of them travels in an Intent extra.
 */
public class MeaningItem implements Serializable {
	/**
	 * A fixed number keeps serialized lists readable by any build whose fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final String base;
	private final String transliteration;
	private final String meaning;
	private final String info;
	private final String q;

	public MeaningItem(String base, String transliteration, String meaning,
			String info, String q) {
		this.base = base;
		this.transliteration = transliteration;
		this.meaning = meaning;
		this.info = info;
		this.q = q;
	}

	public String getBase() {
		return base;
	}

	public String getTransliteration() {
		return transliteration;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getQ() {
		return q;
	}
}
