/*
 * Tests DownloadHandler downloads against a stub CallCollectorServer, which serves a temp folder
 * holding klas.jpg, or against a bare HttpServer that returns a fixed answer. An Asker stands in
 * for the data object that requested a file; its handleDownloadedFile puts the finished Download
 * on a queue. run() starts a download, waits for that queue, and checks that the same object came
 * back. The tests cover direct URL downloads, call-collector downloads whose checksum must match,
 * bad or empty answers, and a download retried after a token refresh.
 */
package com.elrerel.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.elrerel.AppTest;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.DefaultValues;
import com.elrerel.schoolpraatspipenzo.dataClasses.MediaItem;
import com.elrerel.stubs.CallCollectorServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Encoded with the platform charset; the bytes are only compared with themselves, so the
     * charset does not matter.
     */
    private static final byte[] CONTENT = "foto van de klas".getBytes();
    private CallCollectorServer server;
    /**
     * Capacity 4: add throws once four downloads are waiting, and each run() takes its one
     * download off again.
     */
    private final BlockingQueue<Download> finished = new ArrayBlockingQueue<Download>(4);

    /** The object that asks for the download, as a data class would. */
    public class Asker extends MediaItem {
        /**
         * An inner class, so its callback can reach the test's queue.
         */
        public Asker() {
            super(new JSONObject(), "veldid");
        }

        @Override
        public void handleDownloadedFile(Download download) {
            finished.add(download);
        }
    }

    @Before
    public void start() throws Exception {
        AppTest.start();
        File folder = Files.createTempDirectory("server").toFile();
        Files.write(new File(folder, "klas.jpg").toPath(), CONTENT);
        // Serves the temp folder's files from a free port.
        server = new CallCollectorServer(0, folder);
        // Points the app's call-collector requests at the stub.
        DefaultValues.BASE_URL_CALL_COLLECTOR = server.getUrl();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Download run(Download download) throws Exception {
        DownloadHandler.startDownload(download);
        // poll returns null after 10 seconds, so a download that never finishes fails the
        // following assertion.
        Download done = finished.poll(10, TimeUnit.SECONDS);
        assertEquals(download, done);
        return done;
    }

    private static ContentValues post(String bestand) {
        ContentValues values = new ContentValues();
        values.put("bestand", bestand);
        return values;
    }

    @Test
    public void urlDownloadWritesTheFile() throws Exception {
        Download download = run(new Download(new Asker(), server.getUrl() + "klas.jpg", "klas.jpg"));
        assertTrue(download.isGelukt());
        // The progress counter ends at the full file length.
        assertEquals(CONTENT.length, download.getAmountDownloadedSoFar());
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(BaseModel.getAbsolutePath(), "klas.jpg").toPath()));

        // weg.jpg is not in the server's folder, so the download reports failure.
        assertFalse(run(new Download(new Asker(), server.getUrl() + "weg.jpg", "weg.jpg")).isGelukt());
    }

    @Test
    public void callCollectorDownloadWithMatchingChecksumIsMovedIntoPlace() throws Exception {
        // A call-collector download: the action name "foto" and a POST naming the file. It is
        // saved as foto.jpg.
        assertTrue(run(new Download(new Asker(), "foto", post("klas.jpg"), false, "foto.jpg")).isGelukt());
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(BaseModel.getAbsolutePath(), "foto.jpg").toPath()));

        // The server says nok for a file it does not have.
        assertFalse(run(new Download(new Asker(), "foto", post("weg.jpg"), false, "weg.jpg")).isGelukt());
        // A failed download leaves no file at its target name.
        assertFalse(new File(BaseModel.getAbsolutePath(), "weg.jpg").exists());
    }

    @Test
    public void callCollectorDownloadWithWrongChecksumOrEmptyAnswerFails() throws Exception {
        // The checksum in this answer does not match its data, although the server marks the
        // action "ok".
        final String[] answer = {"{\"foto\":{\"data\":\"aGFsbG8=\",\"checksum\":\"0000\"},\"notificationsOrErrors\":{\"foto\":\"ok\"}}"};
        HttpServer liar = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        liar.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes();
            // With HttpServer, a length of -1 means no response body, which is how the empty
            // answer is sent.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        liar.start();
        // Sends the app's requests to this stub instead of the call collector.
        DefaultValues.BASE_URL_CALL_COLLECTOR = "http://127.0.0.1:" + liar.getAddress().getPort() + "/";
        try {
            assertFalse(run(new Download(new Asker(), "foto", post("klas.jpg"), false, "fout.jpg")).isGelukt());
            // The mismatched checksum keeps the file from being written.
            assertFalse(new File(BaseModel.getAbsolutePath(), "fout.jpg").exists());
            // The next download gets an empty answer.
            answer[0] = "";
            assertFalse(run(new Download(new Asker(), "foto", post("klas.jpg"), false, "leeg.jpg")).isGelukt());
        } finally {
            // Stops the stub at once, with no delay for open exchanges.
            liar.stop(0);
        }
    }

    @Test
    public void expiredTokenWaitsForTheRefreshAndThenDownloads() throws Exception {
        assertTrue(run(new Download(new Asker(), "foto", post("klas.jpg"), true, "eerste.jpg")).isGelukt());
        // Makes the stub reject the access tokens it has issued so far.
        server.expireTokens();

        assertTrue(run(new Download(new Asker(), "foto", post("klas.jpg"), true, "tweede.jpg")).isGelukt());
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(BaseModel.getAbsolutePath(), "tweede.jpg").toPath()));
        // The last three calls are the refused download, the "oauthtoken" refresh and the retried
        // download. The retry's access_token must differ from the refused one.
        Map<String, String> refused = server.getActions().get(server.getActions().size() - 3);
        Map<String, String> accepted = server.getActions().get(server.getActions().size() - 1);
        assertEquals("oauthtoken", server.getActions().get(server.getActions().size() - 2).get("action"));
        assertFalse(refused.get("access_token").equals(accepted.get("access_token")));
    }
}
