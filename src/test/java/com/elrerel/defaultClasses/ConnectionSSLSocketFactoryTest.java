/*
 * Tests that ConnectionSSLSocketFactory builds its sockets from a given SSLContext, or trusts only
 * a given KeyStore, and that a socket layered over an existing connection is refused when the
 * certificate does not name the requested host. Before each test, keytool makes a fresh localhost
 * key pair, and its certificate is copied into an in-memory trust store held in `trusted`. A TLS
 * server socket on a free loopback port answers each connection with the byte 7 from a daemon
 * thread. After each test, closing that server socket ends the thread's accept loop.
 */
package com.elrerel.defaultClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSSLSocketFactoryTest {
    private KeyStore trusted;
    private SSLServerSocket server;

    /** A TLS server on this machine with its own certificate for localhost. */
    @Before
    public void startServer() throws Exception {
        // The empty file from createTempFile is left alone, and ".p12" is appended to its name, so
        // keytool gets a path where no file exists yet and writes a new keystore there.
        File file = new File(File.createTempFile("server", "").getPath() + ".p12");
        // Runs keytool from the running JVM's home. The SAN entry dns:localhost lets host-name
        // checks for "localhost" pass, and the key and store use the same password so the key can
        // be read back below.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "geheim12", "-keypass", "geheim12").inheritIO().start();
        // A non-zero exit means no keystore was written, so the test stops here instead of failing
        // later on an empty file.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            keys.load(in, "geheim12".toCharArray());
        }
        // The trust store holds only the server's certificate, so a client trusting it accepts
        // this server and no other.
        trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty store; setCertificateEntry cannot be called on a
        // store that was never loaded.
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "geheim12".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source mean the defaults; the server never asks
        // the client for a certificate.
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, and the backlog is 5. Tests read the chosen
        // port back through getLocalPort.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    SSLSocket client = (SSLSocket) server.accept();
                    try {
                        // The first write starts the handshake. If the client rejects the
                        // certificate the write throws, and the socket is still closed below.
                        client.getOutputStream().write(7);
                        client.getOutputStream().flush();
                    } catch (Exception refused) {
                        // the client refused the handshake
                    }
                    // Each connection gets one byte and is closed, so the loop goes straight back
                    // to accept.
                    client.close();
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        // As a daemon, the thread cannot keep the JVM running after the tests end.
        accept.setDaemon(true);
        accept.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private Socket plain() throws Exception {
        // A plain TCP connection to the TLS server, without a handshake, for the factory to layer
        // TLS over, as it would over a proxy tunnel.
        return new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
    }

    @Test
    public void socketsComeFromTheGivenContextOrTrustTheGivenKeystore() throws Exception {
        // A context limited to TLSv1.2. If the factory's socket lists TLSv1.2 first, it was built
        // from this context rather than a default one.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, null, null);
        SSLSocket socket = (SSLSocket) new ConnectionSSLSocketFactory(context).createSocket();
        assertEquals("TLSv1.2", socket.getSSLParameters().getProtocols()[0]);
        socket.close();

        // The keystore holds the server's certificate, so the handshake succeeds.
        ConnectionSSLSocketFactory factory = new ConnectionSSLSocketFactory(trusted);
        SSLSocket connected = (SSLSocket) factory.createSocket();
        // The handshake runs on the first read. Reading 7 shows the keystore-based factory
        // accepted the server's certificate.
        connected.connect(server.getLocalSocketAddress());
        assertEquals(7, connected.getInputStream().read());
        connected.close();

        // Layers TLS over the plain socket with host "localhost", which matches the certificate's
        // SAN, so the byte 7 arrives.
        Socket layered = factory.createSocket(plain(), "localhost", server.getLocalPort(), true);
        assertEquals(7, layered.getInputStream().read());
        layered.close();
    }

    @Test
    public void socketLayeredOverAProxyChecksTheHostName() throws Exception {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        // A context whose only trust anchor is the generated certificate, so a rejection below can
        // only come from the host-name check.
        context.init(null, trustManagers.getTrustManagers(), null);
        ConnectionSSLSocketFactory factory = new ConnectionSSLSocketFactory(context);

        Socket layered = factory.createSocket(plain(), "localhost", server.getLocalPort(), true);
        assertTrue(layered.isConnected());
        layered.close();

        // The certificate is for localhost, not for the host asked for.
        Socket other = plain();
        try {
            // The chain is trusted, but the name "school.example" is not in the certificate, so
            // the factory is expected to throw SSLException.
            factory.createSocket(other, "school.example", server.getLocalPort(), true);
            fail("a certificate for another host was accepted");
        } catch (SSLException expected) {
            // refused
        }
        // createSocket threw instead of returning a socket, so the underlying connection is closed
        // here.
        other.close();
    }
}
