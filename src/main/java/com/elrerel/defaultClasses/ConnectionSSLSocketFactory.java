package com.elrerel.defaultClasses;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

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
		
		// Passing nulls makes init use the default key managers, trust managers and random source.
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket, as used for connections through a proxy.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {		
		// Creates an unconnected socket from the same context, for the client to connect later.
		return sslContext.getSocketFactory().createSocket();
	}
}
