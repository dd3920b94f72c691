/*
 * Stand-in for the Neokoros BioSol device SDK (not the real SDK): one stored fingerprint. The
 * finger read by the stand-in reader is its text.
 */
package com.neokoros.biosol;

public class NeokorosFPTemplate {

	public String code;
	int finger;
	String digital;

	NeokorosFPTemplate(String code, int finger, String digital) {
		this.code = code;
		this.finger = finger;
		this.digital = digital;
	}

}
