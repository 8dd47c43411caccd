package com.elrerel.defaultClasses;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Klasse voor het genereren van SSL Connections voor het maken van een SSL HttpClient
 */
public class ConnectionSSLSocketFactory extends SSLSocketFactory {
	SSLContext sslContext;

	public ConnectionSSLSocketFactory(SSLContext sslContext) throws KeyManagementException, NoSuchAlgorithmException, 
		KeyStoreException, UnrecoverableKeyException {
		// A null keystore is given to the parent; the sockets themselves come from the supplied
		// context.
		super((KeyStore)null);
		this.sslContext = SSLContext.getInstance("TLS");
		this.sslContext = sslContext;
	}
	
	public ConnectionSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, 
			KeyStoreException, UnrecoverableKeyException {
		super(keyStore);
		this.sslContext = SSLContext.getInstance("TLS");
		
		// The trust managers come from the given keystore; the key managers and random source are
		// the defaults.
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket, as used for connections through a proxy,
		// and checks the host name as the parent does.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {		
		// Creates an unconnected socket from the same context, for the client to connect later.
		return sslContext.getSocketFactory().createSocket();
	}
}
