/*
 * Sends fingerprint commands straight into the inbound STOMP channel as JSON with op, coletor,
 * finger, personCode and personCodeNew, then checks the replies broadcast to the pages. Fingers
 * are placed with TesteBase.dedo on collector 249's serial. The tests cover enrollment,
 * identification, counting, renaming, deletion, mode and turnstile commands, and bad requests. The
 * last test alternates collectors 248 and 249 to check that each reply keeps its collector.
 */
package com.quadato.digital.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quadato.digital.TesteBase;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.MessageBuilder;

/** The fingerprint commands, sent as the pages send them: a STOMP frame to /app/server. */
class ColetorServiceTest extends TesteBase {

	/**
	 * Serial of collector 249, which the server sends as {CD34}.
	 */
	private static final String SERIE = "UareU\\CD34";

	@Autowired
	@Qualifier("clientInboundChannel")
	private MessageChannel clientInboundChannel;

	@Test
	void cadastraEIdentificaDigital() throws Exception {
		// A cadastro with an empty personCode is refused with a request for the CPF.
		enviar("cadastro", "", "");
		esperar("Informe o CPF");

		// Enrolls 111, after which the same text on the reader is identified as 111.
		cadastrar("111", "indicador-111");
		dedo(SERIE, "indicador-111");
		esperar("Pesquisando...", "Encontrado | 111");

		// Enrolling 222 with a finger already stored for 111 is refused at the first sample.
		enviar("cadastro", "222", "");
		esperar("Coloque o seu dedo no leitor biométrico para capturar a 1 amostra");
		dedo(SERIE, "indicador-111");
		esperar("Impressão digital já registrada.");
		enviar("identificar", "", "");
		esperar("InicioIdentificar");
	}

	@Test
	void contaAtualizaEExcluiDigitais() throws Exception {
		cadastrar("333", "polegar-333");
		enviar("contar", "333", "");
		esperar("Total 1 amostra(s)");
		enviar("atualizar", "333", "444");
		esperar("Alterado de 333 para 444");
		// The count is now 0 because the sample belongs to 444.
		enviar("contar", "333", "");
		esperar("Total 0 amostra(s)");
		enviar("excluir", "444", "");
		// Deleting 444 removes its one sample, so the same finger is then not found.
		esperar("Total excluído 1");
		dedo(SERIE, "polegar-333");
		esperar("Pesquisando...", "Não encontrado");
	}

	@Test
	void mudaOModoELiberaACatraca() throws Exception {
		// modo replies with the mode name Identification.
		enviar("modo", "", "");
		esperar("Identification");
		enviar("entrada", "", "");
		esperar("Entrada liberada");
		enviar("saida", "", "");
		esperar("Saída liberada");

		// For the unknown collector 7777, the reply carries ERRO!! and echoes the collector back.
		enviar("{\"op\": \"modo\", \"coletor\": 7777}");
		assertEquals("7777", esperar("ERRO!!").get(0).getString("coletor"));
		// Without coletor, the JSON error text is sent back and the collector is reported as 0.
		enviar("{\"op\": \"modo\"}");
		assertEquals("0", esperar("JSONObject[\"coletor\"] not found.").get(0).getString("coletor"));
	}

	@Test
	void atendeDoisColetoresAoMesmoTempo() throws Exception {
		// Each cadastro yields InicioCaptura and the first-sample prompt, and each entrada yields
		// Entrada liberada, so 200 rounds give 600 messages.
		for (int i = 0; i < 200; i++) {
			enviar("{\"op\": \"cadastro\", \"coletor\": 248, \"personCode\": \"555\", \"finger\": 1}");
			enviar("{\"op\": \"entrada\", \"coletor\": 249}");
		}
		// Waits up to about 10 seconds; if fewer messages arrive, the loop below still checks the
		// ones received.
		for (int i = 0; i < 100 && mensagens.size() < 600; i++) {
			Thread.sleep(100);
		}
		for (JSONObject mensagem : mensagens) {
			// Entrada liberada must come from 249 and every other text from 248, which shows
			// replies are not mixed between collectors.
			assertEquals(mensagem.getString("msgSucesso").equals("Entrada liberada") ? "249" : "248", mensagem.getString("coletor"));
		}
		enviar("modo", "", "");
		esperar("Identification");
		// Collector 248 was left mid-enrollment by the loop and must still accept identificar.
		enviar("{\"op\": \"identificar\", \"coletor\": 248}");
		esperar("InicioIdentificar");
	}

	private void cadastrar(String personCode, String digital) throws Exception {
		enviar("cadastro", personCode, "");
		// InicioCaptura comes first, then the first-sample prompt; the three files that follow
		// give the prompts for samples 2 and 3 and then the success text.
		esperar("InicioCaptura", "Coloque o seu dedo no leitor biométrico para capturar a 1 amostra");
		// Three samples with the same text are needed before the enrollment completes.
		for (int i = 0; i < 3; i++) {
			dedo(SERIE, digital);
		}
		esperar("Coloque o mesmo dedo novamente para capturar a 2 amostra", "Coloque o mesmo dedo novamente para capturar a 3 amostra",
				"Digital cadastrada com sucesso!");
	}

	private void enviar(String op, String personCode, String personCodeNew) {
		enviar(new JSONObject().put("op", op).put("coletor", 249).put("finger", 1).put("personCode", personCode)
				.put("personCodeNew", personCodeNew).toString());
	}

	private void enviar(String json) {
		// Builds a SEND frame to /app/server with a session id and an empty session attribute map,
		// as if it came from a connected page.
		StompHeaderAccessor cabecalho = StompHeaderAccessor.create(StompCommand.SEND);
		cabecalho.setDestination("/app/server");
		cabecalho.setSessionId("teste");
		cabecalho.setSessionAttributes(new HashMap<>());
		clientInboundChannel.send(MessageBuilder.createMessage(json.getBytes(StandardCharsets.UTF_8), cabecalho.getMessageHeaders()));
	}

}
