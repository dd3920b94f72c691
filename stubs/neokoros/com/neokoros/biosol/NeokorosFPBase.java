/*
 * Stand-in for the Neokoros BioSol device SDK (not the real SDK): the fingerprint server's
 * template base, kept in memory. Every NeokorosFPBase naming the same host:port shares one base.
 */
package com.neokoros.biosol;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class NeokorosFPBase {

	private static final Map<String, Map<Integer, NeokorosFPTemplate>> BASES = new ConcurrentHashMap<>();
	private static int ultimoId;

	private String serverHostName = "localhost";
	private int serverPort;
	private boolean active;

	public void setServerHostName(String serverHostName) {
		this.serverHostName = serverHostName;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private Map<Integer, NeokorosFPTemplate> templates() {
		return BASES.computeIfAbsent(serverHostName + ":" + serverPort, k -> new TreeMap<>());
	}

	public int getFingerprintCountForCode(String code) {
		return getIdsForCode(code).length;
	}

	public int[] getIdsForCode(String code) {
		return ids(template -> template.code.equals(code));
	}

	public int deleteByCode(String code) {
		int[] ids = getIdsForCode(code);
		for (int id : ids) {
			delete(id);
		}
		return ids.length;
	}

	public NeokorosFPTemplate getTemplate(int id) {
		synchronized (BASES) {
			NeokorosFPTemplate template = templates().get(id);
			if (template == null) {
				throw new IllegalArgumentException("Template " + id + " not found");
			}
			return new NeokorosFPTemplate(template.code, template.finger, template.digital);
		}
	}

	public int enrollTemplate(NeokorosFPTemplate template) {
		synchronized (BASES) {
			templates().put(++ultimoId, new NeokorosFPTemplate(template.code, template.finger, template.digital));
			return ultimoId;
		}
	}

	public void delete(int id) {
		synchronized (BASES) {
			templates().remove(id);
		}
	}

	int[] getIdsForFinger(String digital) {
		return ids(template -> template.digital.equals(digital));
	}

	private int[] ids(Predicate<NeokorosFPTemplate> filtro) {
		synchronized (BASES) {
			return templates().entrySet().stream().filter(e -> filtro.test(e.getValue()))
					.mapToInt(Map.Entry::getKey).toArray();
		}
	}

}
