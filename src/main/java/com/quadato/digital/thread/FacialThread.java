/*
 * Holds AWS credentials and a collection id, and builds an Amazon Rekognition client from them on
 * first access. The access and secret keys must be set before getAmazonRekognition is first
 * called, because inicializar reads them through the getters at that moment. The client is always
 * built for the US East 1 region.
 */
package com.quadato.digital.thread;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.AmazonRekognitionClientBuilder;
import com.quadato.digital.uteis.Uteis;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so each thread object keeps
 * its own credentials and client.
 */
@Component
@Scope("prototype")
public class FacialThread extends Thread {

	private AmazonRekognition amazonRekognition;
	private String accessKey;
	private String secretKey;
	private String collectionId;
	
	
	public void run() {
		Uteis.log(this.getName() + " running... ");
		try {
			while (true) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a new client on every call and replaces any client already stored. Keys are read when
	 * the client is built, so changing them later has no effect until this runs again.
	 */
	public void inicializar() {		
		BasicAWSCredentials awsCreds = new BasicAWSCredentials(getAccessKey(), getSecretKey());
		AmazonRekognition rekognitionClient = AmazonRekognitionClientBuilder
        .standard()
        .withCredentials(new AWSStaticCredentialsProvider(awsCreds))
        .withRegion(Regions.US_EAST_1)
        .build();
		
		this.setAmazonRekognition(rekognitionClient);
	}
	
	

	/**
	 * Creates the client lazily on the first call. After that, the same client is returned until
	 * setAmazonRekognition replaces it.
	 */
	public AmazonRekognition getAmazonRekognition() {
		if(amazonRekognition == null){
			inicializar();
		}
		return amazonRekognition;
	}

	public void setAmazonRekognition(AmazonRekognition amazonRekognition) {
		this.amazonRekognition = amazonRekognition;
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
