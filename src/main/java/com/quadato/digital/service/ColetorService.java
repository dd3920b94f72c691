/*
 * Routes JSON commands to the fingerprint reader owned by a running collector thread and reports
 * each outcome over the notification channel. processarRequisicao finds the thread by name and
 * copies its reader base, capture handle and Coletor into this bean's fields. It then dispatches
 * on the "op" value. The helper methods read those fields, so they rely on that copy having been
 * made first. The method is synchronized so that one request's fields are not swapped by another
 * during dispatch.
 */
package com.quadato.digital.service;

import com.quadato.digital.entity.Coletor;
import com.quadato.digital.thread.NeokorosThread;
import com.quadato.digital.uteis.Uteis;
import com.neokoros.biosol.NeokorosFPBase;
import com.neokoros.biosol.NeokorosFPCapture;
import com.neokoros.biosol.NeokorosFPTemplate;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ColetorService {
	
	@Autowired
	private NotificarService notificarService;
	
	/**
	 * Set per request from the collector thread and shared by every caller of this default
	 * singleton bean.
	 */
	private NeokorosFPBase neoBase;
	private NeokorosFPCapture neoCapture;
	private Coletor coletor;
	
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
	public Coletor getColetor() {
		return coletor;
	}
	public void setColetor(Coletor coletor) {
		this.coletor = coletor;
	}
	
	/**
	 * Matches thread names against "COLETOR_" plus the code, ignoring case, so code 3 finds a
	 * thread named "coletor_3". It returns null if no live thread has that name.
	 */
	public Thread getThreadByName(Integer codColetor) {
		String threadName = "COLETOR_" + codColetor;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equalsIgnoreCase(threadName)) {
				return t;
			}
		}
		return null;
	}
	
	public synchronized void processarRequisicao(JSONObject jsonObject) {
		// Starts at 0 so the outer catch can still report under collector "0" when "op" or
		// "coletor" is missing from the request.
		Integer codColetor = 0;
		try {
			String operacao = jsonObject.getString("op");
			codColetor = jsonObject.getInt("coletor");
			
			NeokorosThread thread = (NeokorosThread) getThreadByName(codColetor);
			if (thread == null) {
				// With no thread there is no reader to act on, and this request has not set the
				// fields, so the error goes out under the requested code.
				notificarService.notificar(codColetor.toString(),  "", null, "ERRO!!");
				return;
			}
			
			this.neoBase = thread.getNeoBase();
			this.neoCapture = thread.getNeoCapture();
			this.coletor = thread.getColetor();
			
			if (operacao.equalsIgnoreCase("identificar")) {
				modoIdentificar();
			} else if (operacao.startsWith("cadastro")) {
				try {
					String personCode = jsonObject.getString("personCode");
					Integer finger = jsonObject.getInt("finger");
					// Missing keys throw from the JSON getters and an empty code throws here. Both
					// are caught below and reported through the Coletor just copied from the
					// thread.
					if (Uteis.emptyString(personCode)) {
						throw new Exception("Informe o CPF");
					}
					thread.setPersonCode(personCode);
					thread.setFingerIndex(finger);
					modoCadastro();
				} catch (Exception ex) {
					notificarErro(ex.getMessage());
				}
			} else if (operacao.equalsIgnoreCase("modo")) {
				modoAtual();
			}  else if (operacao.equalsIgnoreCase("entrada")) {
				liberarEntrada();
			} else if (operacao.equalsIgnoreCase("atualizar")) {
				String personCode = jsonObject.getString("personCode");
				String personCodeNew = jsonObject.getString("personCodeNew");
				atualizarDigitais(personCode, personCodeNew);
			} else if (operacao.equalsIgnoreCase("contar")) {
				String personCode = jsonObject.getString("personCode");
				contarDigitais(personCode);
			} else if (operacao.equalsIgnoreCase("excluir")) {
				String personCode = jsonObject.getString("personCode");
				excluirDigitais(personCode);
			} else if (operacao.equalsIgnoreCase("saida")) {
				liberarSaida();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarService.notificar(codColetor.toString(),  "", null, ex.getMessage());
		}
	}
	
	/**
	 * Both notifiers read the coletor field, so a processarRequisicao call must have set it first.
	 */
	public void notificarSucesso(String msg) {
		notificarService.notificar(getColetor().getCodColetor().toString(),  "", msg, null);
	}
	
	public void notificarErro(String msg) {
		notificarService.notificar(getColetor().getCodColetor().toString(),  "", null, msg);
	}
	
	public void modoIdentificar() {
		try {
			notificarSucesso("InicioIdentificar");
			this.neoCapture.setOperationMode(NeokorosFPCapture.OperationMode.Identification);
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarErro("Erro ao identificar. | " + ex.getMessage());
		}
	}
	
	public void modoCadastro() {
		try {
			notificarSucesso("InicioCaptura");
			this.neoCapture.setOperationMode(NeokorosFPCapture.OperationMode.Enrollment);
			notificarSucesso("Coloque o seu dedo no leitor biométrico para capturar a 1 amostra");
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarErro("Erro no cadastro. | " + ex.getMessage());
		}
	}
	
	public void modoAtual() {
		try {
			notificarSucesso(this.neoCapture.getOperationMode().name());
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarErro("Erro modo Atual. | " + ex.getMessage());
		}
	}
	
	public void liberarEntrada() {
		notificarSucesso("Entrada liberada");
	}
	
	public void liberarSaida() {
		notificarSucesso("Saída liberada");
	}
	
	public void contarDigitais(String personCode) {
		try {
			int total = this.neoBase.getFingerprintCountForCode(personCode);
			notificarSucesso("Total " + total + " amostra(s)");
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarErro(ex.getMessage());
		}
	}
	
	public void excluirDigitais(String personCode) {
		try {
			int deletedCount = this.neoBase.deleteByCode(personCode);
			notificarSucesso("Total excluído " + deletedCount);
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarErro(ex.getMessage());
		}
	}
	
	/**
	 * For each template id stored under the old code, re-enrolls a copy carrying the new code and
	 * then deletes the old id. If any step throws, the loop stops and the ids already handled stay
	 * moved. For example, ids [4,7] under "111" moved to "222" give two new enrollments and the
	 * deletion of 4 and 7.
	 */
	public void atualizarDigitais(String personCode, String personCodeNew) {
		try {
			int[] lista = neoBase.getIdsForCode(personCode);
		    for (int obj : lista) {
		    	NeokorosFPTemplate template = neoBase.getTemplate(obj);
		    	template.code = personCodeNew;
		    	neoBase.enrollTemplate(template);
		    	neoBase.delete(obj);
		    }
			notificarSucesso("Alterado de " + personCode + " para " + personCodeNew);
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarErro(ex.getMessage());
		}
	}
	
}
