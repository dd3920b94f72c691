/*
 * Base for the integration tests. Its static block creates a temporary reader folder and a local
 * HTTP server before Spring starts, and propriedades then points urlZW at that server's port.
 * Before each test, inscrever attaches a listener to the broker channel once and empties the
 * message list. Tests drive the readers with dedo and wait on broadcast messages with esperar.
 * localAcesso and validacaoAcesso return fixed JSON chosen by computer name and card code.
 */
package com.quadato.digital;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One context for every test: an in-memory database, the reader folders in a temporary folder and
 * an access-control server started here, so the program loads its collectors from it at start.
 * Every message sent to /topic/mensagem is kept in mensagens.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:teste")
@AutoConfigureMockMvc
public abstract class TesteBase {

	private static final Path PASTA_SENSOR;
	private static final HttpServer SERVIDOR_ZW;
	/**
	 * The list is static so it survives across test instances, and thread-safe because the broker
	 * listener appends to it while esperar copies it.
	 */
	protected static final List<JSONObject> mensagens = new CopyOnWriteArrayList<>();
	/**
	 * Static, so the listener is attached once per JVM; with a cached context, subscribing again
	 * would record each message twice.
	 */
	private static boolean inscrito;

	static {
		try {
			PASTA_SENSOR = Files.createTempDirectory("sensor");
			// The property has to exist before the context starts; the static block guarantees
			// this because it runs when the class loads.
			System.setProperty("neokoros.sensor.dir", PASTA_SENSOR.toString());
			// Port 0 lets the system pick a free port, which propriedades reads back; a backlog of
			// 0 means the system default.
			SERVIDOR_ZW = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			SERVIDOR_ZW.createContext("/localAcesso", TesteBase::localAcesso);
			SERVIDOR_ZW.createContext("/validacaoAcesso", TesteBase::validacaoAcesso);
			SERVIDOR_ZW.start();
		} catch (IOException ex) {
			// A checked exception cannot escape a static initializer, so it is wrapped, and the
			// class then fails to load.
			throw new IllegalStateException(ex);
		}
	}

	@DynamicPropertySource
	static void propriedades(DynamicPropertyRegistry registry) {
		// The supplier is read while the context is built, after the static block has already
		// started the server.
		registry.add("urlZW", () -> "http://localhost:" + SERVIDOR_ZW.getAddress().getPort());
	}

	@Autowired
	@Qualifier("brokerChannel")
	private SubscribableChannel brokerChannel;

	@BeforeEach
	void inscrever() {
		if (!inscrito) {
			// Payloads arrive as UTF-8 JSON bytes; the cast expects every broker message to carry
			// a byte[] payload.
			brokerChannel.subscribe(m -> mensagens.add(new JSONObject(new String((byte[]) m.getPayload(), StandardCharsets.UTF_8))));
			inscrito = true;
		}
		// Emptied before each test so that esperar matches only this test's messages.
		mensagens.clear();
	}

	/** Waits until the last texts sent (msgSucesso or msgErro) are the given ones, and returns their messages. */
	protected List<JSONObject> esperar(String... textos) throws InterruptedException {
		List<String> esperados = List.of(textos);
		List<String> recebidos = List.of();
		// Polls up to 100 times, 100 ms apart, so it waits about 10 seconds before failing.
		for (int i = 0; i < 100; i++) {
			List<JSONObject> lista = List.copyOf(mensagens);
			// Concatenating msgSucesso and msgErro gives whichever one holds text; getString
			// throws if either key is missing, which fails the test.
			recebidos = lista.stream().map(m -> m.getString("msgSucesso") + m.getString("msgErro")).collect(Collectors.toList());
			// Compares the tail of the list: with 5 messages and 2 expected texts, inicio is 3 and
			// messages 3 and 4 are compared; fewer messages than texts gives a negative inicio and
			// another wait.
			int inicio = recebidos.size() - esperados.size();
			if (inicio >= 0 && recebidos.subList(inicio, recebidos.size()).equals(esperados)) {
				// Returns the matched messages from the same snapshot, so index 0 is the message
				// for the first expected text.
				return lista.subList(inicio, lista.size());
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Esperado " + esperados + ", recebido " + recebidos);
	}

	/** Puts a finger on a collector's reader: a file with its text in the reader's folder. */
	protected void dedo(String serie, String digital) throws IOException {
		// The file is fully written before the move, so it is complete by the time it appears in
		// the serial's folder.
		Path arquivo = Files.writeString(Files.createTempFile(PASTA_SENSOR, "dedo", ".txt"), digital);
		// The folder name is the serial with each backslash turned into an underscore, so
		// UareU\CD34 becomes UareU_CD34.
		Files.move(arquivo, PASTA_SENSOR.resolve(serie.replace('\\', '_')).resolve(arquivo.getFileName()));
	}

	private static void localAcesso(HttpExchange troca) throws IOException {
		JSONObject resposta = new JSONObject();
		// Only the computer name DESCONHECIDO-TOTEM gets the error; any other name gets the same
		// three collectors.
		if (troca.getRequestURI().getQuery().contains("computador=DESCONHECIDO-TOTEM")) {
			resposta.put("error", "Computador sem coletores");
		} else {
			// 248 and 249 are complete, while 250 has the text "sem porta" as its port.
			resposta.put("return", new JSONArray()
					.put(coletor(248, "{AB12}"))
					.put(coletor(249, "{CD34}"))
					.put(coletor(250, "{EF56}").put("portaServidorImp", "sem porta")));
		}
		responder(troca, resposta);
	}

	private static JSONObject coletor(int numero, String serie) {
		// Serials are sent in braces, such as {AB12}, and the tests expect them stored as
		// UareU\AB12.
		return new JSONObject().put("coletor", numero).put("localAcesso", 1).put("numeroTerminal", "T" + numero)
				.put("servidorImpressoes", "localhost").put("portaServidorImp", 5100).put("resolucaoDPI", 500).put("numSerie", serie);
	}

	private static void validacaoAcesso(HttpExchange troca) throws IOException {
		// The posted JSON must contain codigoCartao; terminal is read only for card 100.
		JSONObject pedido = new JSONObject(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String cartao = pedido.getString("codigoCartao");
		// All four text keys start empty, so each case sets only the fields that differ.
		JSONObject retorno = new JSONObject().put("nomeCliente", "Ana").put("msgValidacao", "").put("msgCliente", "").put("msgErro", "");
		// Card 100 gets bloqueadoLiberado L, matricula 123 and a greeting naming the terminal,
		// such as T248; 200 gets b with msgValidacao; 300 gets N with msgErro.
		if (cartao.equals("100")) {
			retorno.put("bloqueadoLiberado", "L").put("matricula", "123").put("msgValidacao", "Acesso liberado").put("msgCliente", "Bem-vinda, Ana! Terminal " + pedido.getString("terminal"));
		} else if (cartao.equals("200")) {
			retorno.put("bloqueadoLiberado", "b").put("matricula", "xxx").put("msgValidacao", "Parcela em atraso");
		} else if (cartao.equals("300")) {
			retorno.put("bloqueadoLiberado", "N").put("matricula", " ").put("msgErro", "Cartão não encontrado");
		} else {
			// Any other card gets a top-level error such as "Falha ao validar 400" instead of a
			// return object.
			responder(troca, new JSONObject().put("error", "Falha ao validar " + cartao));
			return;
		}
		responder(troca, new JSONObject().put("return", retorno));
	}

	private static void responder(HttpExchange troca, JSONObject resposta) throws IOException {
		byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		// The length is given up front, so the body must be exactly corpo.length bytes.
		troca.sendResponseHeaders(200, corpo.length);
		troca.getResponseBody().write(corpo);
		// Closing the exchange completes the response.
		troca.close();
	}

}
