/*
 * Stand-in for the Neokoros BioSol device SDK (not the real SDK): the capture listener, every
 * event doing nothing until overridden.
 */
package com.neokoros.biosol;

public class CaptureAdapter {

	public void startSearch(CaptureEvent e) {
	}

	public void searchError(CaptureEvent e) {
	}

	public void recognized(CaptureEvent e) {
	}

	public void notRecognized(CaptureEvent e) {
	}

	public void existingFingerprint(CaptureEvent e) {
	}

	public void endCapture(CaptureEvent e) {
	}

	public void captured(CaptureEvent e) {
	}

	public void candidates(CaptureEvent e) {
	}

}
