/*
 * Runs face identification and face enrollment against an AWS Rekognition collection, using the
 * client held by the thread named "FACIAL". Each public request copies that client into this bean,
 * decodes a base64 image taken from a comma-separated string, calls Rekognition, and publishes the
 * result through NotificarService tagged "FACIAL" with the current idFace. Enrollment stores the
 * caller's identifier as the face's external image id, and identification later returns that id as
 * its success message.
 */
package com.quadato.digital.service;

import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.model.FaceMatch;
import com.amazonaws.services.rekognition.model.FaceRecord;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.IndexFacesRequest;
import com.amazonaws.services.rekognition.model.IndexFacesResult;
import com.amazonaws.services.rekognition.model.QualityFilter;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;
import com.quadato.digital.thread.FacialThread;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class FacialService {
	
	@Autowired
	private NotificarService notificarService;
	
	/**
	 * Replaced from the FACIAL thread on each request and shared by all callers of this bean.
	 */
	private AmazonRekognition amazonRekognition;
	/**
	 * Injected from configuration; the Rekognition calls here use the thread's client instead.
	 */
	@Value("${accessKey}")
	private String accessKey;
	@Value("${secretKey}")
	private String secretKey;
	@Value("${collectionId}")
	private String collectionId;
	
	/**
	 * Attached to every notification this class sends; it holds whatever setIdFace last stored, or
	 * null.
	 */
	private Long idFace;
	
	/**
	 * Matches names over all live threads, ignoring case, and returns null when none is named
	 * FACIAL.
	 */
	public Thread getThreadByName() {
		String threadName = "FACIAL";
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equalsIgnoreCase(threadName)) {
				return t;
			}
		}
		return null;
	}
	
	public AmazonRekognition getAmazonRekognition() {
		return amazonRekognition;
	}
	public void setAmazonRekognition(AmazonRekognition amazonRekognition) {
		this.amazonRekognition = amazonRekognition;
	}
	
	private void notificarSucesso(String msg) {
		notificarService.notificar("FACIAL",  "", msg, null, idFace);
	}
	
	private void notificarPesquisando() {
		notificarService.notificarPesquisando("FACIAL");
	}
	
	private void notificarErro(String msg) {
		notificarService.notificar("FACIAL",  "", null, msg, idFace);
	}
	
	public void processarRequisicaoNotificar(String base64) {
		try {
			FacialThread thread = (FacialThread) getThreadByName();
			if (thread == null) {
				notificarErro("ERRO!!");
				return;
			}
			
			this.setAmazonRekognition(thread.getAmazonRekognition());
			
			identificarNotificar(base64);
		} catch (Exception ex) {
			notificarErro(ex.getMessage());
		}
	}
	
	private void identificarNotificar(String base64) throws Exception {
		// keep only the part after the first comma (the data URL prefix is dropped)
		String[] base = base64.split(",");
		// Input with no comma throws an index error here, which processarRequisicaoNotificar
		// catches and reports. For example, "data:image/jpeg;base64,AAAA" leaves "AAAA".
		base64 = base[1];
		// Sent before decoding and searching, so the client sees "Pesquisando..." even when the
		// steps below fail.
		notificarPesquisando();
		
		byte[] data = Base64.decodeBase64(base64);
		
		Image image = new Image().withBytes(ByteBuffer.wrap(data));

		// Only faces with at least 95 percent similarity count, and at most one match is returned.
		SearchFacesByImageRequest searchFacesByImageRequest = new SearchFacesByImageRequest().withCollectionId(collectionId).withImage(image).withFaceMatchThreshold(95F).withMaxFaces(1);
		 
		SearchFacesByImageResult searchFacesByImageResult = this.getAmazonRekognition().searchFacesByImage(searchFacesByImageRequest);
		
		List<FaceMatch> faceImageMatches = searchFacesByImageResult.getFaceMatches();
		
		if (faceImageMatches.size() == 0) {
			notificarErro("Não reconhecido");
		} else {
			// Reports the external image id given at enrollment, that is, the identificador passed
			// to processarRequisicaoCadastrar.
			notificarSucesso(faceImageMatches.get(0).getFace().getExternalImageId());
		}
	}

	public void setIdFace(Long idFace) {
		this.idFace = idFace;
	}
	
	public void processarRequisicaoCadastrar(String identificador, String base64) {
		try {
			FacialThread thread = (FacialThread) getThreadByName();
			if (thread == null) {
				notificarErro("ERRO!!");
				return;
			}
			
			this.setAmazonRekognition(thread.getAmazonRekognition());
			
			salvarFaceCollection(identificador, base64);
		} catch (Exception ex) {
			notificarErro(ex.getMessage());
		}
	}
	
	private void salvarFaceCollection(String identificador, String base64) {
		try {
			String[] base = base64.split(",");
			base64 = base[1];
			byte[] bytes = Base64.decodeBase64(base64);

			Image image = new Image().withBytes(ByteBuffer.wrap(bytes));

			// AUTO quality filtering can drop a low-quality face. At most one face per image is
			// indexed, tagged with identificador.
			IndexFacesRequest indexFacesRequest = new IndexFacesRequest().withImage(image).withQualityFilter(QualityFilter.AUTO).withMaxFaces(1).withCollectionId(collectionId).withExternalImageId(identificador).withDetectionAttributes("DEFAULT");
			
			IndexFacesResult indexFacesResult = this.getAmazonRekognition().indexFaces(indexFacesRequest);

			List<FaceRecord> faceRecords = indexFacesResult.getFaceRecords();
			// An empty result means nothing was indexed, for example when no face was found or
			// every face was filtered out.
			if (faceRecords.size() == 0) {
				notificarErro("Nenhuma face cadastrada!");
			} else {
				notificarSucesso("Face cadastrada com sucesso! " + identificador + " | " + faceRecords.get(0).getFace().getFaceId());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			notificarErro(ex.getMessage());
		}
	}
	
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}
	
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
	
	public String getAccessKey() {
		return accessKey;
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	
	public String getCollectionId() {
		return collectionId;
	}
	
}
