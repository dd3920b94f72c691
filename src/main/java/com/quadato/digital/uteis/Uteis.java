/*
 * Static helpers for timestamped console logging, optionally gated by a flag on
 * DigitalApplication, and for null-safe emptiness checks on strings and lists.
 */
package com.quadato.digital.uteis;

import com.quadato.digital.DigitalApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Uteis {

	/**
	 * Printed only when apresentarLog is on in application.properties.
	 */
	public static void log(String msg) {
		if (DigitalApplication.apresentarLog) {
			logDebug(msg);
		}
	}

	public static void logDebug(String msg) {
		System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " | " + msg);
	}

	public static boolean emptyString(String texto) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return texto == null || texto.trim().isEmpty();
	}

	public static boolean emptyList(List<?> lista) {
		return lista == null || lista.isEmpty();
	}

}
