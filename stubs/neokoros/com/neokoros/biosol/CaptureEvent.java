/*
 * Stand-in for the Neokoros BioSol device SDK (not the real SDK): the event a capture hands to
 * its listeners. Only the fields the program reads.
 */
package com.neokoros.biosol;

public class CaptureEvent {

	public String code;
	public boolean captureOK;
	public int captureIndex;
	public int[] candidates = new int[0];

}
