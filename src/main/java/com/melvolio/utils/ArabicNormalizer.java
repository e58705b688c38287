/*
 * All work happens once in the constructor; getOutput returns the stored string, and a null input
 * throws NullPointerException.
 */
package com.melvolio.utils;

/**
 * Strips Arabic diacritics (harakat, superscript alef, tatweel) and makes the alef forms one, so
 * that a name written with or without marks compares equal.
 */
public class ArabicNormalizer {
	private final String output;

	public ArabicNormalizer(String input) {
		// Marks go first, then alef forms: الرَّحْمَٰنُ becomes الرحمن.
		output = input.replaceAll("[\u064B-\u065F\u0670\u0640]", "")
				.replaceAll("[\u0622\u0623\u0625\u0671]", "\u0627");
	}

	public String getOutput() {
		return output;
	}
}
