/*
 * Drives face identification and enrollment through the /facial endpoints, with a Mockito
 * Rekognition client placed into the running facial thread before each test. Each test programs
 * the mock three ways, as a result, an empty result and a thrown service exception, and reads each
 * outcome from the messages broadcast to the pages. The captured requests check the collection,
 * the image bytes and the external image id.
 */
package com.quadato.digital.controle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.model.AmazonRekognitionException;
import com.amazonaws.services.rekognition.model.Face;
import com.amazonaws.services.rekognition.model.FaceMatch;
import com.amazonaws.services.rekognition.model.FaceRecord;
import com.amazonaws.services.rekognition.model.IndexFacesRequest;
import com.amazonaws.services.rekognition.model.IndexFacesResult;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;
import com.quadato.digital.TesteBase;
import com.quadato.digital.service.FacialService;
import com.quadato.digital.thread.FacialThread;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

class FacialControleTest extends TesteBase {

	/**
	 * A data URL whose base64 part AQID decodes to the bytes 1, 2, 3, which are checked against
	 * the image sent to the client.
	 */
	private static final String FOTO = "data:image/jpeg;base64,AQID";

	@Autowired
	private MockMvc mockMvc;

	@Autowired
	private FacialService facialService;

	/**
	 * JUnit creates a new instance for each test method, so each test gets a fresh mock and verify
	 * counts only that test's calls.
	 */
	private final AmazonRekognition rekognition = mock(AmazonRekognition.class);

	@BeforeEach
	void substituirCliente() {
		((FacialThread) facialService.getThreadByName()).setAmazonRekognition(rekognition);
	}

	@Test
	void identificaAFace() throws Exception {
		// A match whose face has the external image id maria is expected to be reported as the
		// text maria.
		when(rekognition.searchFacesByImage(any())).thenReturn(new SearchFacesByImageResult()
				.withFaceMatches(new FaceMatch().withFace(new Face().withExternalImageId("maria"))));
		postar("/facial/id", new JSONObject().put("base64", FOTO).put("idFace", 7));
		// The second message, after Pesquisando..., carries back the posted idFace, here 7.
		assertEquals(7, esperar("Pesquisando...", "maria").get(1).getLong("idFace"));
		ArgumentCaptor<SearchFacesByImageRequest> pedido = ArgumentCaptor.forClass(SearchFacesByImageRequest.class);
		verify(rekognition).searchFacesByImage(pedido.capture());
		// The search has to target the collection named academia.
		assertEquals("academia", pedido.getValue().getCollectionId());
		// Only the base64 part of the data URL is decoded and sent, so AQID arrives as the bytes
		// 1, 2, 3.
		assertEquals(ByteBuffer.wrap(new byte[] { 1, 2, 3 }), pedido.getValue().getImage().getBytes());

		// An empty list of matches is reported as Não reconhecido.
		when(rekognition.searchFacesByImage(any())).thenReturn(new SearchFacesByImageResult().withFaceMatches(List.of()));
		postar("/facial/id", new JSONObject().put("base64", FOTO).put("idFace", 8));
		assertEquals(8, esperar("Pesquisando...", "Não reconhecido").get(1).getLong("idFace"));

		// thenThrow replaces the earlier answer; startsWith is used because the SDK exception's
		// getMessage appends service details after the given text.
		when(rekognition.searchFacesByImage(any())).thenThrow(new AmazonRekognitionException("Request has invalid image format"));
		postar("/facial/id", new JSONObject().put("base64", FOTO).put("idFace", 9));
		assertTrue(mensagens.get(mensagens.size() - 1).getString("msgErro").startsWith("Request has invalid image format"));
	}

	@Test
	void cadastraAFace() throws Exception {
		// Indexing returns one face record with id f1, which the success text should contain.
		when(rekognition.indexFaces(any())).thenReturn(new IndexFacesResult().withFaceRecords(new FaceRecord().withFace(new Face().withFaceId("f1"))));
		postar("/facial/cadastro", new JSONObject().put("identificador", "maria").put("base64", FOTO));
		// The success text joins the identifier and the face id with " | ", giving maria | f1.
		esperar("Face cadastrada com sucesso! maria | f1");
		ArgumentCaptor<IndexFacesRequest> pedido = ArgumentCaptor.forClass(IndexFacesRequest.class);
		verify(rekognition).indexFaces(pedido.capture());
		// The posted identificador becomes the external image id, the same field identification
		// reports as the match name.
		assertEquals("maria", pedido.getValue().getExternalImageId());

		// When no face record is indexed, the reply is Nenhuma face cadastrada!.
		when(rekognition.indexFaces(any())).thenReturn(new IndexFacesResult().withFaceRecords(List.of()));
		postar("/facial/cadastro", new JSONObject().put("identificador", "maria").put("base64", FOTO));
		esperar("Nenhuma face cadastrada!");

		when(rekognition.indexFaces(any())).thenThrow(new AmazonRekognitionException("Request has invalid image format"));
		postar("/facial/cadastro", new JSONObject().put("identificador", "maria").put("base64", FOTO));
		assertTrue(mensagens.get(mensagens.size() - 1).getString("msgErro").startsWith("Request has invalid image format"));
	}

	private void postar(String url, JSONObject json) throws Exception {
		// The HTTP response is not checked; the results are read from the broadcast messages.
		mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json.toString()));
	}

}
