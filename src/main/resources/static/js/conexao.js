// Conexão STOMP das páginas: recebe as mensagens de /topic/mensagem e envia os comandos para /app/server.
var stompClient = null;

function conectar(aoReceber) {
	stompClient = Stomp.over(new SockJS('/socket'));
	stompClient.debug = null;
	stompClient.connect({}, function () {
		stompClient.subscribe('/topic/mensagem', function (mensagem) {
			aoReceber(JSON.parse(mensagem.body), mensagem.body);
		});
	});
}

function enviar(json) {
	stompClient.send('/app/server', {}, json);
}

function adicionarLinha(tabela, valores, classe) {
	var linha = document.getElementById(tabela).insertRow(1);
	linha.className = classe || '';
	valores.forEach(function (valor) {
		linha.insertCell().textContent = valor === null || valor === undefined ? '' : valor;
	});
}
