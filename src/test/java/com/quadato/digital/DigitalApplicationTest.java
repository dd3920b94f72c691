/*
 * Checks start-up against the HTTP server that TesteBase runs: one thread for each valid collector
 * it lists plus the facial thread, and no stored row for the collector with a bad port. It also
 * checks that an unknown computer gets the server's error text back as an exception.
 */
package com.quadato.digital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quadato.digital.entity.Coletor;
import com.quadato.digital.repository.ColetorRepository;
import com.quadato.digital.service.ColetorService;
import com.quadato.digital.service.FacialService;
import com.quadato.digital.uteis.HttpServico;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DigitalApplicationTest extends TesteBase {

	@Autowired
	private ColetorRepository coletorRepository;

	@Autowired
	private ColetorService coletorService;

	@Autowired
	private FacialService facialService;

	@Autowired
	private HttpServico httpServico;

	@Test
	void iniciaComAsThreadsDosColetores() throws Exception {
		// 248 and 249 are the complete collectors that TesteBase.localAcesso returns.
		assertNotNull(coletorService.getThreadByName(248));
		assertNotNull(coletorService.getThreadByName(249));
		assertNotNull(facialService.getThreadByName());
		Coletor coletor = coletorRepository.findByCodColetor(248);
		// The server sends the serial as {AB12}, and it is stored as UareU\AB12, which the Java
		// literal writes with a doubled backslash.
		assertEquals("UareU\\AB12", coletor.getBiometriaNumeroSerie());
		// Collector 250 is served with portaServidorImp set to the text "sem porta", and it must
		// not be saved.
		assertNull(coletorRepository.findByCodColetor(250), "coletor sem porta");

		// No finger has been enrolled with this text, so the search ends in Não encontrado.
		dedo(coletor.getBiometriaNumeroSerie(), "dedo desconhecido");
		esperar("Pesquisando...", "Não encontrado");
	}

	@Test
	void servidorSemColetoresDaOErro() {
		// The test passes only if the request query contains computador=DESCONHECIDO-TOTEM,
		// because that is the only case where localAcesso returns this error.
		Exception ex = assertThrows(Exception.class, () -> httpServico.consultarConfiguracoes("DESCONHECIDO"));
		assertEquals("Computador sem coletores", ex.getMessage());
	}

}
