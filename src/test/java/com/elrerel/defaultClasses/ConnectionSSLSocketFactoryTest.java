package com.elrerel.defaultClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSSLSocketFactoryTest {
    @Test
    public void bothConstructorsMakeSocketsFromTheirTlsContext() throws Exception {
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, null, null);
        SSLSocket socket = (SSLSocket) new ConnectionSSLSocketFactory(context).createSocket();
        assertEquals("TLSv1.2", socket.getSSLParameters().getProtocols()[0]);
        socket.close();

        ConnectionSSLSocketFactory factory = new ConnectionSSLSocketFactory((KeyStore) null);
        assertTrue(factory.createSocket() instanceof SSLSocket);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            Socket layered = factory.createSocket(plain, "localhost", server.getLocalPort(), true);
            assertTrue(layered instanceof SSLSocket);
            assertTrue(layered.isConnected());
            layered.close();
        }
    }
}
