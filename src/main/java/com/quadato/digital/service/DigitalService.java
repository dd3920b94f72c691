/*
 * Supplies the list of collectors. It returns the stored rows when any exist; otherwise it fetches
 * configurations over HTTP for this machine's host name, saves them and returns them. Any failure
 * yields an empty list.
 */
package com.quadato.digital.service;

import com.quadato.digital.entity.Coletor;
import com.quadato.digital.repository.ColetorRepository;
import com.quadato.digital.uteis.HttpServico;
import com.quadato.digital.uteis.Uteis;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DigitalService {

	@Autowired
	private ColetorRepository coletorRepository;
	@Autowired
	private HttpServico httpServico;

	
	
	public List<Coletor> carregarColetores() {
		try {
			List<Coletor> lista = coletorRepository.findAll();
			if (!Uteis.emptyList(lista)) {
				return lista;
			} else {
				// The host name is the lookup key. obterNomeComputador gives "" when the name
				// cannot be resolved, and that empty name is still sent.
				List<Coletor> novos = httpServico.consultarConfiguracoes(obterNomeComputador());
				for (Coletor col : novos) {
					coletorRepository.save(col);
				}
				return novos;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return new ArrayList<Coletor>();
		}
	}
	
	private String obterNomeComputador() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			return addr.getHostName();
		} catch (Exception ex) {
			return "";
		}
	}
	
}
