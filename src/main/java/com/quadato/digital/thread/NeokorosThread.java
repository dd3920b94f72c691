/*
 * Drives a Neokoros fingerprint sensor for one Coletor. inicializar connects a base object to the
 * collector's biometric server, attaches a capture object for the collector's sensor serial
 * number, switches it to identification mode and registers a listener. The library's capture
 * events reach private handlers through that listener, and the handlers turn them into success or
 * error notifications sent through NotificarService, keyed by the collector's code. When a capture
 * ends with a good join, gravarDigital enrolls the print under personCode and fingerIndex and
 * returns the sensor to identification mode. setColetor must be called before inicializar or any
 * notification.
 */
package com.quadato.digital.thread;

import com.quadato.digital.entity.Coletor;
import com.quadato.digital.service.NotificarService;
import com.quadato.digital.uteis.HttpServico;
import com.quadato.digital.uteis.Uteis;
import com.neokoros.biosol.CaptureAdapter;
import com.neokoros.biosol.CaptureEvent;
import com.neokoros.biosol.NeokorosFPBase;
import com.neokoros.biosol.NeokorosFPCapture;
import com.neokoros.biosol.NeokorosFPCapture.OperationMode;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class NeokorosThread extends Thread {

	private NeokorosFPBase neoBase;
	private NeokorosFPCapture neoCapture;
	private Coletor coletor;
	private String personCode;
	private Integer fingerIndex;
	private NotificarService notificarService;
	private HttpServico httpServico;
	
	
	/**
	 * Spring supplies both collaborators through the constructor; with prototype scope, each new
	 * instance receives them from the container.
	 */
	public NeokorosThread(NotificarService notificarService, HttpServico httpServico) {
		this.notificarService = notificarService;
		this.httpServico = httpServico;
	}

	public void run() {
		Uteis.log(this.getName() + " running... ");
		try {
			while (true) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public NeokorosFPBase getNeoBase() {
		return neoBase;
	}


	public void setNeoBase(NeokorosFPBase neoBase) {
		this.neoBase = neoBase;
	}


	public NeokorosFPCapture getNeoCapture() {
		return neoCapture;
	}


	public void setNeoCapture(NeokorosFPCapture neoCapture) {
		this.neoCapture = neoCapture;
	}
	

	public String getPersonCode() {
		return personCode;
	}

	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}

	/**
	 * A null index is replaced by 0 and stored, so enroll always receives a number, for example
	 * the first finger when none was set.
	 */
	public Integer getFingerIndex() {
		if(fingerIndex == null) {
			fingerIndex = 0;
		}
		return fingerIndex;
	}

	public void setFingerIndex(Integer fingerIndex) {
		this.fingerIndex = fingerIndex;
	}

	

	public Coletor getColetor() {
		return coletor;
	}

	public void setColetor(Coletor coletor) {
		this.coletor = coletor;
	}

	/**
	 * Host and port come from the collector, and the base is activated here, so coletor must be
	 * set before this runs.
	 */
	private void inicializarNeoBase(){
		this.neoBase = new NeokorosFPBase();
		this.neoBase.setServerHostName(coletor.getBiometriaHost());
		this.neoBase.setServerPort(coletor.getBiometriaPort());
		this.neoBase.setActive(true);
	}
	
	/**
	 * Reuses any existing base or capture object, reactivating an inactive base instead of
	 * creating a new one.
	 */
	public void inicializar() {
		
		if(neoBase == null){
			inicializarNeoBase();
		}	
		else if(!neoBase.isActive()){
			neoBase.setActive(true);
		}
		if(neoCapture == null){
			neoCapture = new NeokorosFPCapture();
		}
		
		neoCapture.setResolution(coletor.getBiometriaResolucao());
		// The mode is set to Inactive before the base and serial number are assigned, and to
		// Identification only after both are set.
		neoCapture.setOperationMode(OperationMode.Inactive);
		
		String number = coletor.getBiometriaNumeroSerie();
		neoCapture.setBase(neoBase);
		neoCapture.setSensorSerialNumber(number);
		neoCapture.setOperationMode(OperationMode.Identification);		
		addCaptureListener();		
	}	

	/**
	 * The anonymous CaptureAdapter forwards each overridden callback to the matching handler in
	 * this class; callbacks it does not override keep the adapter's behaviour.
	 */
	private void addCaptureListener(){

		neoCapture.addCaptureListener(new CaptureAdapter() {
			@Override
			public void startSearch(CaptureEvent e) {	
				neoCapture_startSearch(e);
			}

			@Override
			public void searchError(CaptureEvent e) {
				neoCapture_searchError(e);
			}

			@Override
			public void recognized(CaptureEvent e) {
				neoCapture_recognized(e);
			}

			@Override
			public void notRecognized(CaptureEvent e) {
				neoCapture_notRecognized(e);
			}

			@Override
			public void existingFingerprint(CaptureEvent e) {
				neoCapture_existingFingerprint(e);
			}

			@Override
			public void endCapture(CaptureEvent e) {				
				neoCapture_endCapture(e);								
			}

			@Override
			public void captured(CaptureEvent e) {
				neoCapture_captured(e);
			}

			@Override
			public void candidates(CaptureEvent e) {
				neoCapture_candidates(e);
			}
		});
	}	

	protected void neoCapture_startSearch(CaptureEvent e) {
		notificarSucesso("Pesquisando...");
	}

	private void neoCapture_searchError(CaptureEvent e) {
		notificarErro("searchError");
	}

	/**
	 * The event's code is appended to the message, for example a code of 42 gives "Encontrado |
	 * 42".
	 */
	private void neoCapture_recognized(CaptureEvent e) {
		notificarSucesso("Encontrado | "+ e.code);
	}

	private void neoCapture_notRecognized(CaptureEvent e) {
		notificarErro("Não encontrado");
	}

	protected void neoCapture_existingFingerprint(CaptureEvent e) {
		notificarErro("Impressão digital já registrada.");
	}

	/**
	 * A successful capture is enrolled only when isJoined1toN returns true. Otherwise the user is
	 * asked whether to continue, and a failed capture reports that the prints could not be joined;
	 * both of these messages go out through notificarSucesso, not notificarErro.
	 */
	protected void neoCapture_endCapture(CaptureEvent e) {
		if(e.captureOK){
			boolean goodQuality = neoCapture.isJoined1toN();
			if(goodQuality){
				gravarDigital();
			}else{
				notificarSucesso("Qualidade não ficou boa ruim deseja continuar?");
			}
		}else{
			notificarSucesso("Não foi possível juntar as impressões digitais.");
		}
	}

	protected void neoCapture_captured(CaptureEvent e) {
		if(neoCapture.getOperationMode() == OperationMode.Enrollment){
			// captureIndex starts at 0 and modoCadastro already asked for sample 1, so the first
			// capture asks for sample 2. Identification captures send no message.
			notificarSucesso("Coloque o mesmo dedo novamente para capturar a " + (e.captureIndex + 2) + " amostra");
		}
	}
	
	/**
	 * Logs the candidate ids and then the last search time with three decimals; for example,
	 * 0.1234 is logged as "0.123 s".
	 */
	private void neoCapture_candidates(CaptureEvent e) {
		Uteis.log(arrayToCommaList(e.candidates));
		Uteis.log(String.format("%1.3f s", neoCapture.getLastSearchTime()));
	}
	
	/**
	 * Adds the separator before every id except the first, which it detects by the builder still
	 * being empty. For example, [3, 7, 9] gives "3, 7, 9", and an empty array gives an empty
	 * string.
	 */
	private String arrayToCommaList(int[] candidates){
		StringBuilder s = new StringBuilder();
		for(int id : candidates){
			if(s.length()>0)
				s.append(", ");
			s.append(id);
		}
		return s.toString();
	}
	
	/**
	 * Enrolls under personCode and fingerIndex, which is 0 if unset, then notifies the user and
	 * puts the sensor back in identification mode.
	 */
	public void gravarDigital() {
		neoCapture.enroll(getPersonCode(), getFingerIndex());
		notificarSucesso("Digital cadastrada com sucesso!");
		neoCapture.setOperationMode(OperationMode.Identification);
	}

	private void atualizarImagemBiometrica(CaptureEvent e) {
	}
	
	/**
	 * Success messages fill the third argument and leave the fourth null, while notificarErro does
	 * the reverse. Both need coletor and its code set; otherwise toString throws a
	 * NullPointerException.
	 */
	public void notificarSucesso(String msg) {		
		notificarService.notificar(getColetor().getCodColetor().toString(), "", msg, null);
	}
	
	public void notificarErro(String msg) {		
		notificarService.notificar(getColetor().getCodColetor().toString(), "", null, msg);
	}

}
