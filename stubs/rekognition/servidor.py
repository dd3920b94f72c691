#!/usr/bin/env python3
"""Stand-in for AWS Rekognition, not the real service: answers IndexFaces and SearchFacesByImage in
the SDK's JSON protocol over HTTPS, with the program's own certificate. Collections live in memory.
Face matching is a plain stand-in: a face matches only a picture with the very same bytes.
Usage: servidor.py PORT"""
import base64
import hashlib
import json
import os
import ssl
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

RECURSOS = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'src', 'main', 'resources')
COLECOES = {}


class ErroRekognition(Exception):
    def __init__(self, tipo, mensagem):
        super().__init__(mensagem)
        self.tipo = tipo


def imagem(pedido):
    dados = base64.b64decode(pedido.get('Image', {}).get('Bytes', ''))
    if dados.startswith(b'\xff\xd8\xff') or dados.startswith(b'\x89PNG\r\n\x1a\n'):
        return hashlib.sha256(dados).hexdigest()
    return None


def index_faces(pedido):
    assinatura = imagem(pedido)
    if assinatura is None:
        return {'FaceRecords': [], 'UnindexedFaces': [], 'FaceModelVersion': '7.0'}
    face = {'FaceId': str(uuid.uuid4()), 'ImageId': str(uuid.uuid4()), 'Confidence': 99.9,
            'ExternalImageId': pedido.get('ExternalImageId')}
    COLECOES.setdefault(pedido['CollectionId'], []).append((assinatura, face))
    return {'FaceRecords': [{'Face': face, 'FaceDetail': {'Confidence': 99.9}}], 'UnindexedFaces': [], 'FaceModelVersion': '7.0'}


def search_faces_by_image(pedido):
    colecao = COLECOES.get(pedido['CollectionId'])
    if colecao is None:
        raise ErroRekognition('ResourceNotFoundException', 'The collection id: %s does not exist' % pedido['CollectionId'])
    assinatura = imagem(pedido)
    if assinatura is None:
        raise ErroRekognition('InvalidImageFormatException', 'Request has invalid image format')
    encontradas = [{'Similarity': 100.0, 'Face': face} for (a, face) in colecao if a == assinatura]
    return {'FaceMatches': encontradas[:pedido.get('MaxFaces', 1)], 'SearchedFaceConfidence': 99.9, 'FaceModelVersion': '7.0'}


OPERACOES = {'RekognitionService.IndexFaces': index_faces, 'RekognitionService.SearchFacesByImage': search_faces_by_image}


class Tratador(BaseHTTPRequestHandler):
    def do_POST(self):
        pedido = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        operacao = OPERACOES.get(self.headers.get('X-Amz-Target'))
        try:
            if operacao is None:
                raise ErroRekognition('UnknownOperationException', 'Operation not supported: %s' % self.headers.get('X-Amz-Target'))
            situacao, resposta = 200, operacao(pedido)
        except ErroRekognition as ex:
            situacao, resposta = 400, {'__type': ex.tipo, 'Message': str(ex)}
        corpo = json.dumps(resposta).encode('utf-8')
        self.send_response(situacao)
        self.send_header('Content-Type', 'application/x-amz-json-1.1')
        self.send_header('Content-Length', str(len(corpo)))
        self.send_header('x-amzn-RequestId', str(uuid.uuid4()))
        self.end_headers()
        self.wfile.write(corpo)


if __name__ == '__main__':
    servidor = ThreadingHTTPServer(('localhost', int(sys.argv[1])), Tratador)
    contexto = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    contexto.load_cert_chain(os.path.join(RECURSOS, 'localhost.crt'), os.path.join(RECURSOS, 'localhost.key'))
    servidor.socket = contexto.wrap_socket(servidor.socket, server_side=True)
    servidor.serve_forever()
