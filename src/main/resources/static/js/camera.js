// Câmera das páginas de reconhecimento facial: mostra o vídeo, tira a foto como data URL e lista as mensagens FACIAL.
var idFace = Date.now();

function iniciarCamera() {
	navigator.mediaDevices.getUserMedia({video: true}).then(function (stream) {
		document.getElementById('video').srcObject = stream;
	}).catch(function (erro) {
		adicionarLinha('mensagens', ['', 'Câmera indisponível: ' + erro], 'msgErro');
	});
}

function foto() {
	var video = document.getElementById('video');
	var canvas = document.createElement('canvas');
	canvas.width = video.videoWidth;
	canvas.height = video.videoHeight;
	canvas.getContext('2d').drawImage(video, 0, 0);
	return canvas.toDataURL('image/jpeg');
}

function postar(url, dados) {
	fetch(url, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(dados)});
}

function identificar() {
	idFace++;
	postar('/facial/id', {base64: foto(), idFace: idFace});
}

// Só as respostas desta página (idFace) e os avisos sem idFace, como "Pesquisando...".
function mostrarFacial(todas) {
	conectar(function (m) {
		if (m.coletor === 'FACIAL' && (todas || m.idFace === undefined || m.idFace === idFace)) {
			adicionarLinha('mensagens', [m.idFace, m.msgSucesso || m.msgErro], m.msgErro ? 'msgErro' : '');
		}
	});
	iniciarCamera();
}
