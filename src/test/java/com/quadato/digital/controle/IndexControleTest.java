/*
 * Checks that each page answers 200 and references /js/conexao.js, and that the page scripts and
 * the SockJS and STOMP client libraries from webjars can be fetched.
 */
package com.quadato.digital.controle;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.quadato.digital.TesteBase;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;

class IndexControleTest extends TesteBase {

	@Autowired
	private MockMvc mockMvc;

	@Test
	void abreAsPaginasComSeusScripts() throws Exception {
		// Each of the five paths has to render a page that references conexao.js.
		for (String pagina : new String[] { "/", "/teste", "/cam", "/camNew", "/camCadastro" }) {
			mockMvc.perform(get(pagina)).andExpect(status().isOk()).andExpect(content().string(Matchers.containsString("/js/conexao.js")));
		}
		// The webjar paths carry no version number, so they resolve only when webjar version
		// resolution is enabled.
		for (String script : new String[] { "/js/conexao.js", "/js/camera.js", "/webjars/sockjs-client/sockjs.min.js", "/webjars/stomp-websocket/stomp.min.js" }) {
			mockMvc.perform(get(script)).andExpect(status().isOk());
		}
	}

}
