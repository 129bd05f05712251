/*
 * Holds one quiz entry: a phonetic symbol, its HTML example words, and a guessed flag that starts
 * false.
 */
package com.seldabex.pronunroid;

public class PhoneticSymbolExample {
	public String phoneticSymbol;
	public String examples;
	public boolean guessed;
	
	public PhoneticSymbolExample(String phoneticSymbol, String examples) {
		this.phoneticSymbol = phoneticSymbol;
		this.examples = examples;
		guessed = false;
	}
}
