/*
 * Exercises the collector HTTP endpoints through MockMvc. It covers listing and deleting all
 * collectors, putting them back afterwards, and the test validation endpoint, whose answer is
 * checked both in the HTTP body and in the message broadcast to the pages.
 */
package com.quadato.digital.controle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.quadato.digital.TesteBase;
import com.quadato.digital.entity.Coletor;
import com.quadato.digital.repository.ColetorRepository;

import java.util.List;

import org.hamcrest.Matchers;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;

class ColetorControleTest extends TesteBase {

	@Autowired
	private MockMvc mockMvc;

	@Autowired
	private ColetorRepository coletorRepository;

	@Test
	void listaEApagaOsColetores() throws Exception {
		// Collector 249's serial, sent as {CD34}, appears in the listing as UareU\CD34.
		mockMvc.perform(get("/coletor")).andExpect(content().string(Matchers.containsString("UareU\\CD34")));
		// The collectors are kept before deletion so the finally block can restore them for later
		// tests that share the same in-memory database.
		List<Coletor> coletores = coletorRepository.findAll();
		try {
			mockMvc.perform(get("/coletor/apagar"))
					.andExpect(content().string(Matchers.containsString("Todos coletores foram excluídos.")))
					.andExpect(content().string(Matchers.not(Matchers.containsString("COLETOR_248"))));
			assertEquals(0, coletorRepository.count());
		} finally {
			// codigo is cleared before saving again, since the rows holding those codes were
			// deleted.
			coletores.forEach(coletor -> coletor.setCodigo(null));
			coletorRepository.saveAll(coletores);
		}
	}

	@Test
	void validaOAcessoNoServidor() throws Exception {
		// Expectations follow TesteBase.validacaoAcesso: only card 100 succeeds, with collector
		// 248's terminal T248 in the greeting, and the matricula xxx sent for 200 and the blank
		// one sent for 300 both come back empty.
		validar("100", "Bem-vinda, Ana! Terminal T248", "Acesso liberado", "", "123");
		validar("200", "Parcela em atraso", "", "Parcela em atraso", "");
		validar("300", "Cartão não encontrado", "", "Cartão não encontrado", "");
		validar("400", "Falha ao validar 400", "", "Falha ao validar 400", "");
	}

	private void validar(String cartao, String retorno, String msgSucesso, String msgErro, String matricula) throws Exception {
		mockMvc.perform(get("/coletor/teste/" + cartao)).andExpect(jsonPath("$.return").value(retorno));
		// The message carries either msgSucesso or msgErro, so their concatenation is the single
		// text esperar waits for, and get(0) is that message.
		JSONObject mensagem = esperar(msgSucesso + msgErro).get(0);
		assertEquals("VALIDACAO", mensagem.getString("op"));
		// The /coletor/teste request is answered as collector 248, which matches terminal T248 in
		// the greeting.
		assertEquals("248", mensagem.getString("coletor"));
		assertEquals(msgErro, mensagem.getString("msgErro"));
		assertEquals(matricula, mensagem.getString("matricula"));
	}

}
