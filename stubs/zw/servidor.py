#!/usr/bin/env python3
"""Stand-in for the gym's access-control server (urlZW), not the real one: answers /localAcesso and
/validacaoAcesso from the data in dados.json beside this file. Usage: servidor.py PORT"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'dados.json'), encoding='utf-8') as f:
    DADOS = json.load(f)


def local_acesso(params, _pedido):
    if params.get('key') != DADOS['key'] or params.get('empresa') != str(DADOS['empresa']):
        return {'error': 'Chave ou empresa inválida'}
    coletores = DADOS['coletores']
    return {'return': coletores.get(params.get('computador'), coletores['*'])}


def validacao_acesso(params, pedido):
    if params.get('key') != DADOS['key']:
        return {'error': 'Chave inválida'}
    codigo = str(pedido.get('codigoCartao', ''))
    cartao = DADOS['cartoes'].get(codigo)
    if cartao is None:
        return {'return': {'bloqueadoLiberado': 'N', 'matricula': 'xxx', 'nomeCliente': '', 'msgValidacao': '',
                           'msgCliente': '', 'msgErro': 'Cartão %s não encontrado' % codigo}}
    if cartao['liberado']:
        situacao, validacao, cliente = 'L', 'Acesso liberado', 'Olá, %s! Bom treino.' % cartao['nome']
    else:
        situacao, validacao, cliente = 'B', cartao['motivo'], ''
    return {'return': {'bloqueadoLiberado': situacao, 'matricula': cartao['matricula'], 'nomeCliente': cartao['nome'],
                       'msgValidacao': validacao, 'msgCliente': cliente, 'msgErro': ''}}


ROTAS = {('GET', '/localAcesso'): local_acesso, ('POST', '/validacaoAcesso'): validacao_acesso}


class Tratador(BaseHTTPRequestHandler):
    def responder(self, metodo):
        url = urlparse(self.path)
        rota = ROTAS.get((metodo, url.path))
        if rota is None:
            self.send_error(404)
            return
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        tamanho = int(self.headers.get('Content-Length') or 0)
        try:
            pedido = json.loads(self.rfile.read(tamanho) or b'{}')
        except ValueError:
            pedido = {}
        corpo = json.dumps(rota(params, pedido), ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=UTF-8')
        self.send_header('Content-Length', str(len(corpo)))
        self.end_headers()
        self.wfile.write(corpo)

    def do_GET(self):
        self.responder('GET')

    def do_POST(self):
        self.responder('POST')


if __name__ == '__main__':
    ThreadingHTTPServer(('localhost', int(sys.argv[1])), Tratador).serve_forever()
