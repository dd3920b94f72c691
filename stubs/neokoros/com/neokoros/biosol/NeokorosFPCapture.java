/*
 * Stand-in for the Neokoros BioSol device SDK (not the real SDK): the fingerprint reader. A finger
 * on the reader is a text file dropped into the folder sensor/<serial> (serial with '\' made '_',
 * parent folder set by the system property neokoros.sensor.dir); its text is the finger. While the
 * mode is not Inactive, each file is read, deleted and its events fired on the reader's own thread.
 */
package com.neokoros.biosol;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class NeokorosFPCapture {

	public enum OperationMode {
		Inactive, Identification, Enrollment
	}

	private static final int AMOSTRAS = 3;

	private final List<CaptureAdapter> listeners = new CopyOnWriteArrayList<>();
	private final List<String> amostras = new ArrayList<>();
	private volatile OperationMode operationMode = OperationMode.Inactive;
	private volatile NeokorosFPBase base;
	private volatile String sensorSerialNumber;
	private int resolution;
	private double lastSearchTime;
	private boolean joined1toN;
	private String digitalCapturada;
	private Thread leitor;

	public void setBase(NeokorosFPBase base) {
		this.base = base;
	}

	public void setSensorSerialNumber(String sensorSerialNumber) {
		this.sensorSerialNumber = sensorSerialNumber;
		pasta().mkdirs();
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public OperationMode getOperationMode() {
		return operationMode;
	}

	public synchronized void setOperationMode(OperationMode operationMode) {
		this.operationMode = operationMode;
		amostras.clear();
		if (operationMode != OperationMode.Inactive && leitor == null) {
			leitor = new Thread(this::ler, "SENSOR_" + sensorSerialNumber);
			leitor.setDaemon(true);
			leitor.start();
		}
	}

	public void addCaptureListener(CaptureAdapter listener) {
		listeners.add(listener);
	}

	public synchronized boolean isJoined1toN() {
		return joined1toN;
	}

	public synchronized double getLastSearchTime() {
		return lastSearchTime;
	}

	public synchronized void enroll(String code, int finger) {
		base.enrollTemplate(new NeokorosFPTemplate(code, finger, digitalCapturada));
	}

	private File pasta() {
		return new File(System.getProperty("neokoros.sensor.dir", "sensor"), sensorSerialNumber.replace('\\', '_'));
	}

	private void ler() {
		while (true) {
			try {
				Thread.sleep(200);
				File[] arquivos = operationMode == OperationMode.Inactive ? null : pasta().listFiles(File::isFile);
				if (arquivos == null) {
					continue;
				}
				Arrays.sort(arquivos);
				for (File arquivo : arquivos) {
					String digital = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8).trim();
					Files.delete(arquivo.toPath());
					synchronized (this) {
						if (operationMode == OperationMode.Identification) {
							identificar(digital);
						} else if (operationMode == OperationMode.Enrollment) {
							capturar(digital);
						}
					}
				}
			} catch (InterruptedException ex) {
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void identificar(String digital) {
		CaptureEvent e = new CaptureEvent();
		disparar(l -> l.startSearch(e));
		if (digital.isEmpty() || base == null || !base.isActive()) {
			disparar(l -> l.searchError(e));
			return;
		}
		long inicio = System.nanoTime();
		e.candidates = base.getIdsForFinger(digital);
		lastSearchTime = (System.nanoTime() - inicio) / 1e9;
		disparar(l -> l.candidates(e));
		if (e.candidates.length > 0) {
			e.code = base.getTemplate(e.candidates[0]).code;
			disparar(l -> l.recognized(e));
		} else {
			disparar(l -> l.notRecognized(e));
		}
	}

	private void capturar(String digital) {
		CaptureEvent e = new CaptureEvent();
		if (digital.isEmpty()) {
			amostras.clear();
			disparar(l -> l.endCapture(e));
			return;
		}
		if (base != null && base.getIdsForFinger(digital).length > 0) {
			amostras.clear();
			disparar(l -> l.existingFingerprint(e));
			return;
		}
		amostras.add(digital);
		e.captureIndex = amostras.size() - 1;
		if (amostras.size() < AMOSTRAS) {
			disparar(l -> l.captured(e));
			return;
		}
		joined1toN = amostras.stream().distinct().count() == 1;
		digitalCapturada = digital;
		amostras.clear();
		e.captureOK = true;
		disparar(l -> l.endCapture(e));
	}

	private void disparar(Consumer<CaptureAdapter> evento) {
		for (CaptureAdapter listener : listeners) {
			evento.accept(listener);
		}
	}

}
