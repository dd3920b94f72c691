/*
 * Publishes each status message as a JSON string to the "/topic/mensagem" STOMP destination
 * through the injected SimpMessagingTemplate. The public notificar overloads and
 * notificarPesquisando all funnel into notificarGeral, and each fills only the fields it knows,
 * passing null for the rest. A separate pair of private helpers can open a SockJS STOMP client
 * connection to this server's own port and send a JSON payload to "/app/server".
 */
package com.quadato.digital.service;

import com.quadato.digital.uteis.Uteis;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.stereotype.Service;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.Transport;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;
import org.springframework.web.socket.sockjs.frame.Jackson2SockJsMessageCodec;

@Service
public class NotificarService {
	
	/**
	 * Port of this server, used to fill the local client connection URL.
	 */
	@Value("${server.port}")
    private String porta;

    private final SimpMessagingTemplate messagingTemplate;

    @Autowired
    public NotificarService(SimpMessagingTemplate messagingTemplate) {
        this.messagingTemplate = messagingTemplate;
    }

	public void notificar(String coletor, String op, String msgSucesso, String msgErro) {
		notificarGeral(coletor, op, msgSucesso, msgErro, null, null, null);
	}
    
	public void notificar(String coletor, String op, String msgSucesso, String msgErro, Long idFace) {
		notificarGeral(coletor, op, msgSucesso, msgErro, idFace, null, null);
	}
	
	public void notificar(String coletor, String op, String msgSucesso, String msgErro, String matricula, String nomeCliente) {
		notificarGeral(coletor, op, msgSucesso, msgErro, null, matricula, nomeCliente);
	}
	
	public void notificarPesquisando(String coletor) {
		notificarGeral(coletor, "", "Pesquisando...", null, null, null, null);
	}
	
	/**
	 * Publish errors are printed and swallowed, so callers never see a failed send.
	 */
	private void notificarGeral(String coletor, String op, String msgSucesso, String msgErro, Long idFace, String matricula, String nomeCliente) {
		try {
			JSONObject json = criarJSON(coletor, op, msgSucesso, msgErro, idFace, matricula, nomeCliente);
			Uteis.log("WebSocket | SERVER... " + json.toString());
			messagingTemplate.convertAndSend("/topic/mensagem", json.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Texts that Uteis.emptyString reports as empty are replaced with "". A null idFace goes
	 * through put(key, null), which org.json treats as removing the key, so idFace appears only
	 * when set.
	 */
	private JSONObject criarJSON(String coletor, String op, String msgSucesso, String msgErro, Long idFace, String matricula, String nomeCliente) {
		if (Uteis.emptyString(matricula)) matricula = "";
		if (Uteis.emptyString(nomeCliente)) nomeCliente = "";
		if (Uteis.emptyString(msgSucesso)) msgSucesso = "";
		if (Uteis.emptyString(msgErro)) msgErro = "";
			
		JSONObject json = new JSONObject();
        json.put("op", op);
        json.put("coletor", coletor);
        json.put("idFace", idFace);
        json.put("matricula", matricula);
        json.put("nomeCliente", nomeCliente);
        json.put("msgSucesso", msgSucesso);
        json.put("msgErro", msgErro);
		return json;
	}

	/**
	 * Sends the JSON as bytes in the platform default charset.
	 */
	private void sendMsg(StompSession stompSession, JSONObject json) {
		stompSession.send("/app/server", json.toString().getBytes());
	}

	private ListenableFuture<StompSession> connect() {
		List<Transport> transports = Collections.singletonList(new WebSocketTransport(new StandardWebSocketClient()));
		SockJsClient sockJsClient = new SockJsClient(transports);
		sockJsClient.setMessageCodec(new Jackson2SockJsMessageCodec());

		WebSocketStompClient stompClient = new WebSocketStompClient(sockJsClient);
		String url = "ws://{host}:{port}/socket";
		return stompClient.connect(url, new WebSocketHttpHeaders(), new MyHandler(), "127.0.0.1", porta);
	}
}
