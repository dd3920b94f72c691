/*
 * Talks to a remote service over HTTP with JSON. consultarConfiguracoes fetches the collector
 * settings for a computer and builds Coletor objects from them. validarAcesso posts a fingerprint
 * access check for a card code and reports the result through NotificarService. The base URL, key
 * and company code are injected from the properties urlZW, key and empresa and are added to the
 * requests. Each call builds its own HTTP client and closes it after reading the response body.
 */
package com.quadato.digital.uteis;

import com.quadato.digital.entity.Coletor;
import com.quadato.digital.enumerador.DirecaoAcessoEnum;
import com.quadato.digital.enumerador.MeioIdentificacaoEnum;
import com.quadato.digital.service.NotificarService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class HttpServico {
	
	@Value("${urlZW}")
	private String URL_ZW;
	
	@Value("${key}")
	private String KEY;
	
	@Value("${empresa}")
	private Integer EMPRESA;

	@Autowired
	private NotificarService notificarService;
	
	private static final String END_POINT = "/localAcesso";
	private static final String END_POINT_VALIDAR_ACESSO = "/validacaoAcesso";
	private static final String HEADER_ACCEPT = "Accept";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String APPLICATION_JSON = "application/json";
	private static final String CHARSET_UTF8 = "UTF-8";
	

    /**
     * The computer name is sent with "-TOTEM" appended, so "PC01" becomes computador=PC01-TOTEM.
     */
    public List<Coletor> consultarConfiguracoes(String nomeComputador) throws Exception {   
        try {
        	StringBuilder requestURL = new StringBuilder()
            		.append(URL_ZW)
            		.append(END_POINT)
            		.append("?key=")
            		.append(KEY)
            		.append("&empresa=")
            		.append(EMPRESA)
            		.append("&computador=")
            		.append(nomeComputador)
            		.append("-TOTEM");
        	
			HttpGet httpGet = new HttpGet(requestURL.toString());
			httpGet.addHeader(HEADER_ACCEPT, APPLICATION_JSON);
			CloseableHttpClient client = HttpClientBuilder.create().build();        
	        HttpResponse response = client.execute(httpGet);
	        // The body is read into a string before the client is closed, because the entity
	        // stream belongs to the connection the client owns.
	        String responseBody = EntityUtils.toString(response.getEntity());
	        client.close();
	        List<Coletor> listaColetor = new ArrayList<>();
	        JSONObject jsonObject = new JSONObject(responseBody);
	        // A response with "return" holds the list of collector entries. Any other response is
	        // expected to carry an "error" string, which becomes the exception message; if neither
	        // key exists, getString throws a JSONException instead.
	        if (jsonObject.has("return")) {
	        	// The value is turned into text and parsed again, so either a JSON array or a
	        	// string holding array text is accepted.
	        	JSONArray lista = new JSONArray(jsonObject.get("return").toString());	        	
	            for (int i = 0; i < lista.length(); i++){
	            	JSONObject obj = lista.getJSONObject(i);
	            	try {
		            	Coletor coletor = new Coletor();
		            	// The description is built from the collector number, so collector 5 gives
		            	// "COLETOR_5".
		            	coletor.setDescricao("COLETOR_"+obj.getInt("coletor"));
		            	coletor.setCodColetor(obj.getInt("coletor"));
		            	coletor.setLocalAcesso(obj.getInt("localAcesso"));
		            	coletor.setNumeroTerminal(obj.getString("numeroTerminal"));
		            	coletor.setBiometriaHost( obj.getString("servidorImpressoes"));
		            	coletor.setBiometriaPort(obj.getInt("portaServidorImp"));
		            	coletor.setBiometriaResolucao(obj.getInt("resolucaoDPI") );
		            	String numSerie = obj.getString("numSerie");
		            	
		            	// Braces are removed only from a non-empty serial, so "{ABC-1}" becomes
		            	// "ABC-1".
		            	if(!Uteis.emptyString(numSerie)) {
		            		numSerie = numSerie.replace("{", "").replace("}", "");
		            	}
		            	
		            	// A fixed prefix and a single backslash are added even when the serial is
		            	// empty, so "ABC-1" is stored as the prefix, a backslash, then ABC-1.
		            	coletor.setBiometriaNumeroSerie("UareU\\"+numSerie);
		            	
		            	listaColetor.add(coletor);
	            	}catch (Exception ex) {
	            		// entries with missing or invalid fields are skipped
					}
	            }
	        } else {
	        	throw new Exception( jsonObject.getString("error"));
	        }
	        return listaColetor;
        }catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
    }
    
    
    
    /**
     * Exceptions from the request and parsing are caught, so the outcome comes back as a message
     * string and is also sent to NotificarService with type VALIDACAO.
     */
    public String validarAcesso(String codigoCartao, Coletor coletor) {   
    	
        try {
        	
            JSONObject json = new JSONObject();
            // The payload fixes meioIdentificacao to MeioIdentificacaoEnum.DIGITAL and direcao to
            // DA_ENTRADA, sets forcarLib to false and sends matricula and senha as empty strings.
            json.put("operacao", "validarCodigoAcesso");
            json.put("codigoCartao", codigoCartao);
            json.put("empresa", EMPRESA);
            json.put("forcarLib", false);
            json.put("localAcesso", coletor.getLocalAcesso());
            json.put("meioIdentificacao", MeioIdentificacaoEnum.DIGITAL.getCodigo());
            json.put("direcao", DirecaoAcessoEnum.DA_ENTRADA.getId());
            json.put("terminal", coletor.getNumeroTerminal());
            json.put("matricula", "");
            json.put("senha", "");   
            
        	StringBuilder requestURL = new StringBuilder()
            		.append(URL_ZW)
            		.append(END_POINT_VALIDAR_ACESSO)
            		.append("?key=")
            		.append(KEY);
        	
        	StringEntity entity = new StringEntity(json.toString(), CHARSET_UTF8);
			HttpPost httpPost = new HttpPost(requestURL.toString());
			httpPost.setEntity(entity);
			httpPost.addHeader(HEADER_ACCEPT, APPLICATION_JSON);
			CloseableHttpClient client = HttpClientBuilder.create().build();        
	        HttpResponse response = client.execute(httpPost);	        
	        
	        // The response is decoded as ISO-8859-1, while the request body above is encoded as
	        // UTF-8.
	        String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.ISO_8859_1);
	        client.close();
	        JSONObject jsonObject = new JSONObject(responseBody);
	        
	        if (jsonObject.has("return")) {
	        	JSONObject jsonReturn = jsonObject.getJSONObject("return");	        	 
	            String bloqueado = jsonReturn.getString("bloqueadoLiberado");
	            String matricula = jsonReturn.getString("matricula");
	            String msgValidacao = jsonReturn.getString("msgValidacao");
	            String msgCliente = jsonReturn.getString("msgCliente");
	            String msgErro = jsonReturn.getString("msgErro");
	            String nomeCliente =  jsonReturn.getString("nomeCliente");
	            
	            // A blank matricula, or the value "xxx" in any case, becomes an empty string
	            // before it is sent on.
	            if(Uteis.emptyString(matricula) || matricula.equalsIgnoreCase("xxx")) {
	            	matricula = "";
	            }
	            
	            // bloqueadoLiberado picks the outcome, ignoring case. "B" sends msgValidacao as an
	            // error and returns it. "L" sends msgValidacao as a success but returns
	            // msgCliente. Any other value sends and returns msgErro.
	            if(bloqueado.equalsIgnoreCase("B")) {
	            	notificarService.notificar(coletor.getCodColetor().toString(),"VALIDACAO", null,  msgValidacao, matricula, nomeCliente);
	            	return msgValidacao;
	            }else if(bloqueado.equalsIgnoreCase("L")) {
	            	notificarService.notificar(coletor.getCodColetor().toString(),"VALIDACAO", msgValidacao, null, matricula, nomeCliente);
	            	return msgCliente;
	            }else {
	            	notificarService.notificar(coletor.getCodColetor().toString(),"VALIDACAO", null,  msgErro, matricula, nomeCliente);
	            	return msgErro;	
	            }	            
	        } else if (jsonObject.has("error")) {
	        	// Error responses use the shorter notificar overload, which has no matricula or
	        	// client name.
	        	notificarService.notificar(coletor.getCodColetor().toString(),"VALIDACAO", null,  jsonObject.getString("error"));
	        	return jsonObject.getString("error");
	        } 
	        
	        // A response with neither "return" nor "error" is returned as its raw body text.
	        return responseBody;	        
	        
		} catch (Exception e) {
			e.printStackTrace();
			
			// getMessage can be null, and in that case null is both sent and returned.
			notificarService.notificar(coletor.getCodColetor().toString(),"VALIDACAO", null,  e.getMessage());
			return e.getMessage();
		}
    }
    
}
