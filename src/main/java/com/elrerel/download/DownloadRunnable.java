package com.elrerel.download;

import android.content.ContentValues;
import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.DefaultValues;
import com.elrerel.defaultClasses.Factory;
import com.elrerel.listeners.OAuthListener;
import com.elrerel.oAuth.OAuthHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Runs one Download on its own thread. Call-collector downloads may block the thread while OAuth
 * refreshes and then start again from the beginning.
 */
public class DownloadRunnable implements Runnable
{
    /**
     * Monitor shared by waitForOauth and wakeUpOAuth; canProceed and wakeUpCalled are written from
     * the OAuth callback thread.
     */
    private final Object waitObject = new Object();
    private Download download;
    private OAuthHandler oAuthHandler;
    private boolean canProceed;
    private boolean wakeUpCalled;
    private JSONObject actionJSON;
    private JSONObject downloadJSON;
    private JSONObject oAuthJSON;
    private File downloadedFile;

    private OAuthListener oAuthListener = new OAuthListener()
    {
        @Override
        public void canProceed()
        {
            // canProceed is set before waking the waiter, and under the same lock, so waitForOauth
            // can't reset it in between and sees the decision once it resumes.
            synchronized (waitObject)
            {
                canProceed = true;
                wakeUpOAuth();
            }
        }

        @Override
        public void shouldStop()
        {
            synchronized (waitObject)
            {
                canProceed = false;
                wakeUpOAuth();
            }
        }

        @Override
        public void shouldForceLogout()
        {
        }
    };

    /**
     * instantieer een downloadRunnable:
     * @param download De download waar data voor kan worden opgehaald.
     */
    public DownloadRunnable(Download download)
    {
        this.download = download;

        // haal oAuthHandler op::
        oAuthHandler = Factory.getoAuthHandler();
        // The listener stays registered until run() ends and removes it.
        oAuthHandler.addOAuthListener(oAuthListener);
    }

    /**
     * Deze methode wordt automatisch uitgevoerd eenmaal de thread wordt opgestart.
     *
     */
    @Override
    public void run()
    {
        // Marks the app as still busy for the whole download; cleared again at the end of run().
        BaseModel.setActivityStillNeeded(true);

        // voor weer naar de begin methode om de download te starten:
        try
        {
            // Any exception is caught here so the cleanup and the busy flag below always run.
            startDownload();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // zet alle variabelen weer op null:
        download = null;
        // The listener is removed so the handler keeps no reference to this finished runnable.
        if(oAuthHandler != null)
            oAuthHandler.removeOAuthListener(oAuthListener);
        oAuthHandler = null;
        oAuthListener = null;
        actionJSON = null;
        downloadJSON = null;
        oAuthJSON = null;
        downloadedFile = null;

        BaseModel.setActivityStillNeeded(false);
    }

    /**
     * Deze methode voert de download uit op de juiste manier. Dit kan aan de hand van de volledige URL of alleen de POST parameters van de Call Collector.
     */
    private void downloadData()
    {
        if(download != null)
        {
            if (download.isUrl())
                downloadUrl();
            else
                downloadWithJSON();
        }
    }

    /**
     * Download het bestand via een URL. Hierbij wordt er altijd overgegaan tot een GET methode.
     */
    private void downloadUrl()
    {
        URLConnection connection;
        InputStream inputStream;
        boolean gelukt = false;

        try
        {
            URL base = new URL(download.getUrl());
            connection = base.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            if (connection instanceof HttpsURLConnection)
            {
                ((HttpsURLConnection) connection).setRequestMethod("GET");
            }
            else if (connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection) connection).setRequestMethod("GET");
            }
            connection.setRequestProperty("Connection", "Keep-Alive");

            inputStream = connection.getInputStream();

            // download:
            int totalSize = connection.getContentLength();
            // A missing length gives -1 and an empty body gives 0; both fall back to the
            // "FrisBEE-Content-Lengte-Fallback" header, which defaults to 0.
            if(totalSize <= 0)
            {
                // geen bruikbare Content-Length: gebruik de fallback-lengte uit de header.
                totalSize = connection.getHeaderFieldInt("FrisBEE-Content-Lengte-Fallback", 0);
            }

            // totalSize is at least 0 after the fallback, so this branch always runs once the
            // stream has opened.
            if(totalSize >= 0)
            {
                download.setFileSize(totalSize);

                byte[] buffer = new byte[8192];
                // The initial capacity is capped at 8192 bytes; the stream still grows to hold the
                // whole body in memory before it is written.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(Math.min(totalSize, buffer.length));
                int bufferLength;

                while ((bufferLength = inputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, bufferLength);

                    download.addAmountDownloadedSoFar(bufferLength);
                    DownloadHandler.broadcastDownloadListenerProgress(download, bufferLength);
                }
                inputStream.close();

                // sla het opgehaalde bestand lokaal op:
                FileOutputStream fileOutputStream = BaseModel.getContext().openFileOutput(download.getFileName(), Context.MODE_PRIVATE);
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.close();
                gelukt = true;
            }
        }
        catch (MalformedURLException exception)
        {
            exception.printStackTrace();
        }
        catch (ProtocolException exception)
        {
            exception.printStackTrace();
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }

        // Listeners and the handler are told the result on every path, including exceptions.
        download.setGelukt(gelukt);

        // stuur broadcasts en bewaar het bestand.
        DownloadHandler.broadcastDownloadedListenerEvent(download);
        DownloadHandler.downloadCompleted(download);
    }

    /**
     * Download het bestand via een losse lijst met ParameterNaam/Waarde-sets. Hierbij wordt er altijd overgegaan tot een POST methode.
     */
    private void downloadWithJSON()
    {
        URLConnection connection = null;
        InputStream inputStream;

        boolean gelukt = false;
        // Set to false when the call must wait for OAuth or cannot be parsed. Completion is then
        // not reported here, because the retried download reports it, or nothing does.
        boolean downloadFinished = true;

        try
        {
            URL base = new URL(DefaultValues.BASE_URL_CALL_COLLECTOR);
            connection = base.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            if (connection instanceof HttpsURLConnection)
            {
                ((HttpsURLConnection) connection).setRequestMethod("POST");
            }
            else if (connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection) connection).setRequestMethod("POST");
            }
            connection.setRequestProperty("Connection", "Keep-Alive");

            // add post parameters
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            // Body is form-encoded "key=value&..." made from the download's POST values.
            dataOutputStream.writeBytes(getQuery(download.getPOST()));
            dataOutputStream.flush();
            dataOutputStream.close();

            inputStream = connection.getInputStream();

            // download:
            int totalSize = connection.getContentLength();
            if(totalSize <= 0)
            {
                // geen bruikbare Content-Length: gebruik de fallback-lengte uit de header.
                totalSize = connection.getHeaderFieldInt("FrisBEE-Content-Lengte-Fallback", 0);
            }

            if(totalSize >= 0)
            {
                download.setFileSize(totalSize);

                // lees het resultaat via een json-reader:
                JsonParser jsonParser = readServerData(inputStream);
                if (jsonParser != null)
                {
                    parseJSONs(jsonParser);

                    // het bestand is gedownload.. kijk nu nog even of dit goed heeft gewerkt:
                    boolean isOk = true;
                    // An OAuth rejection in the response blocks this thread until OAuth answers;
                    // if it may proceed, startDownload runs the whole request again inside this
                    // call.
                    if (download.isUseingOAuth())
                    {
                        if (oAuthHandler  != null)
                        {
                            if (oAuthHandler.checkOAuthStatusInResponse(oAuthJSON))
                            {
                                isOk = true;
                            }
                            else
                            {
                                isOk = false;

                                // wacht op OAuth; als je door mag wordt de download opnieuw gestart.
                                waitForOauth();
                            }
                        }
                        else
                        {
                            isOk = false;
                        }
                    }

                    // kijk ook of het bestand goed is:
                    if (isOk)
                    {
                        // The file counts as downloaded only if its SHA-1 matches the server's
                        // "checksum"; a missing data field leaves downloadedFile null.
                        gelukt = BaseModel.isFileSha1Match(downloadedFile, JSON.getStringFromJSONObject(downloadJSON, "checksum"));
                        if (gelukt)
                        {
                            // het is gelukt:
                            // verplaats het bestand naar de juiste locatie:
                            if (!downloadedFile.renameTo(new File(download.getFileNameAndDirectory())))
                            {
                                gelukt = false;
                            }
                        }
                    }
                    else
                    {
                        downloadFinished = false;
                    }
                }
                else
                {
                    downloadFinished = false;
                }
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                if (connection instanceof HttpsURLConnection)
                {
                    ((HttpsURLConnection) connection).disconnect();
                }
                else if (connection instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        }

        if(downloadFinished)
        {
            // als de download mislukt is: opruimen van het bestand:
            if (!gelukt && downloadedFile != null)
            {
                // The temp file is removed on failure, so only a verified, renamed file remains.
                downloadedFile.delete();
            }

            // check met tags die in de notificationsOrErrors zitten:
            if (gelukt && actionJSON != null)
            {
                // When "notificationsOrErrors" carries an entry for this action, the download
                // succeeds only if that entry is exactly "ok".
                if (JSON.hasKey(actionJSON, download.getAction()))
                {
                    gelukt = JSON.getStringFromJSONObject(actionJSON, download.getAction()).equals("ok");
                }
            }

            download.setGelukt(gelukt);

            // stuur broadcasts en bewaar het bestand.
            DownloadHandler.broadcastDownloadedListenerEvent(download);
            DownloadHandler.downloadCompleted(download);
        }
    }

    /**
     * Haal alle parameters af uit de contentvalues en voeg ze samen toe aan een string. Elke parameter wordt URL-encoded (UTF-8).
     * @param params Contentvalues waarvan de parameters vervolgens aan een string worden toegevoegd.
     * @return Alle parameters uit de contentvalues die URL encoded worden toegevoegd aan een string.
     * @throws UnsupportedEncodingException Wordt geworpen bij toevoegen van een parameter aan een string mislukt.
     */
    private String getQuery(ContentValues params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();

        if (params != null)
        {
            boolean first = true;
            for (String key : params.keySet())
            {
                if (first)
                    first = false;
                else
                    result.append("&");

                // Keys and values are URL-encoded separately, so "&" and "=" in values cannot
                // break the pairs.
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(params.getAsString(key), "UTF-8"));
            }
        }

        BaseModel.logCallCollector("aanvraag: " + result.toString());
        return result.toString();
    }

    /**
     * Parse de json data van de server: de notificaties, de OAuth-gegevens en de download zelf.
     * @param jsonParser JsonParser waaruit de data kan worden opgehaald.
     */
    private void parseJSONs(JsonParser jsonParser)
    {
        if(jsonParser != null)
        {
            try
            {
                // loop door alle json elements heen, tot het einde van het object of van de data:
                while (jsonParser.nextToken() != JsonToken.END_OBJECT && jsonParser.hasCurrentToken())
                {
                    String fieldName = jsonParser.getCurrentName();
                    if (fieldName != null)
                    {
                        // welke json-string word nu opgehaald:
                        switch (fieldName)
                        {
                            case "notificationsOrErrors":
                                parseJSONCall(jsonParser);
                                break;
                            case "OAuthStatus":
                            case "OAuthId":
                                // Status and ID are gathered into one object for
                                // checkOAuthStatusInResponse; it stays null when neither field is
                                // present.
                                if (oAuthJSON == null)
                                    oAuthJSON = new JSONObject();
                                jsonParser.nextToken();
                                JSON.addObjectToJSONObject(oAuthJSON, fieldName, jsonParser.getText());
                                break;
                            default:
                                // The payload object sits under a key equal to the download's
                                // action name; other keys are skipped.
                                if (fieldName.equals(download.getAction()))
                                {
                                    parseJSONDownload(jsonParser);
                                }
                                break;
                        }
                    }
                }
            }
            catch (JsonParseException jsonParseException)
            {
                jsonParseException.printStackTrace();
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
            finally
            {
                // The parser is closed also when the data can't be parsed.
                try
                {
                    jsonParser.close();
                }
                catch (IOException ioException)
                {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * Methode om de json te parsen die te vinden is onder notificationsOrErrors in de aanroep.
     * @param jsonParser JsonParser die gebruikt wordt om de object waarden uit te lezen.
     */
    private void parseJSONCall(JsonParser jsonParser)
    {
        if(jsonParser != null)
        {
            try
            {
                actionJSON = new JSONObject();
                // Only the entry for this download's action is kept; other actions' results are
                // ignored.
                while (jsonParser.nextToken() != JsonToken.END_OBJECT)
                {
                    String fieldname = jsonParser.getCurrentName();
                    if (fieldname != null)
                    {
                        // welke json-string word nu opgehaald:
                        if (fieldname.equals(download.getAction()))
                        {
                            jsonParser.nextToken();
                            JSON.addObjectToJSONObject(actionJSON, fieldname, jsonParser.getText());
                        }
                    }
                }
            }
            catch (JsonParseException jsonParseException)
            {
                jsonParseException.printStackTrace();
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * Methode om de json te parsen die te vinden is onder de functie naam in de aanroep. De binaire data wordt in een tijdelijk bestand opgeslagen.
     * @param jsonParser JsonParser die gebruikt wordt om de object waarden uit te lezen.
     */
    private void parseJSONDownload(JsonParser jsonParser)
    {
        if(jsonParser != null)
        {
            try
            {
                downloadJSON = new JSONObject();
                while (jsonParser.nextToken() != JsonToken.END_OBJECT)
                {
                    String fieldname = jsonParser.getCurrentName();
                    if (fieldname != null)
                    {
                        // welke json-string word nu opgehaald:
                        switch (fieldname)
                        {
                            case "data":
                                jsonParser.nextToken();

                                // creeer een bestand en schrijf de binary data in het bestand
                                downloadedFile = File.createTempFile("downloadRunnable", "");
                                FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
                                try
                                {
                                    jsonParser.readBinaryValue(fileOutputStream);
                                }
                                finally
                                {
                                    // sluit de filestream, ook als de data niet gelezen kan worden
                                    fileOutputStream.close();
                                }
                                break;
                            case "checksum":
                            case "extension":
                                jsonParser.nextToken();
                                JSON.addObjectToJSONObject(downloadJSON, fieldname, jsonParser.getText());
                                break;
                            case "epoch":
                                jsonParser.nextToken();
                                // epoch may come as a number or as a string. A string that is not
                                // an integer is stored as 0.
                                if (jsonParser.getCurrentToken().equals(JsonToken.VALUE_NUMBER_INT))
                                {
                                    JSON.addObjectToJSONObject(downloadJSON, fieldname, jsonParser.getIntValue());
                                }
                                else
                                {
                                    try
                                    {
                                        JSON.addObjectToJSONObject(downloadJSON, fieldname, Integer.parseInt(jsonParser.getValueAsString()));
                                    }
                                    catch (NumberFormatException numberFormatException)
                                    {
                                        JSON.addObjectToJSONObject(downloadJSON, fieldname, 0);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            catch (JsonParseException jsonParseException)
            {
                jsonParseException.printStackTrace();
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * Deze methode slaat de data op lokaal bestand op zodat de json reader het bestand vervolgens om kan zetten.
     * @param inputStream InputStream die gebruikt wordt om de data in op te slaan.
     * @return JsonParser object waarin de data alvast wordt opgeslagen zodat deze bruikbaar is in onderliggende functie.
     * @throws IOException Wordt geworpen indien het bestand in de stream niet gelezen kan worden.
     */
    private JsonParser readServerData(InputStream inputStream) throws IOException
    {
        JsonParser jsonParser = null;
        try
        {
            // sla de data lokaal op:
            File tempFile = File.createTempFile("downloadRunnable", "");
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            byte[] dataBuffer = new byte[8192];
            int bufferLength;
            try
            {
                while ((bufferLength = inputStream.read(dataBuffer)) != -1)
                {
                    fileOutputStream.write(dataBuffer, 0, bufferLength);
                    download.addAmountDownloadedSoFar(bufferLength);
                    DownloadHandler.broadcastDownloadListenerProgress(download, bufferLength);
                }
            }
            catch (IOException ioException)
            {
                // A transfer that breaks off leaves no open stream and no temp file behind.
                fileOutputStream.close();
                tempFile.delete();
                throw ioException;
            }
            fileOutputStream.close();

            // parse de inhoud via JSON:
            JsonFactory factory = new JsonFactory();
            // The parser is created from the file before it is deleted. It depends on the already
            // opened file staying readable after the path is removed.
            jsonParser = factory.createParser(tempFile);
            tempFile.delete();
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            // retourneer null:
            outOfMemoryError.printStackTrace();
        }
        finally
        {
            // The input stream is closed on every path, including an OutOfMemoryError, which
            // yields a null parser.
            if (inputStream != null) // safety check
            {
                inputStream.close();
            }
        }
        return jsonParser;
    }

    /**
     * Start de download voor het bestand via de meegestuurde parameters opnieuw vanaf begin zodat de bestanden worden opgehaald.
     */
    private void startDownload()
    {
        if (oAuthHandler != null)
        {
            // With a valid access token the download starts at once; otherwise it waits for the
            // OAuth handler's answer.
            if (download.isUseingOAuth())
            {
                if (oAuthHandler.isAccessTokenValid())
                {
                    // het access token is nog oke:
                    downloadData();
                }
                else
                {
                    // wacht tot OAuth klaar is:
                    waitForOauth();
                }
            }
            else
            {
                // OAuth wordt niet gebruikt:
                downloadData();
            }
        }
        else
        {
            // zonder oAuthHandler alleen downloaden als OAuth niet nodig is.
            if (!download.isUseingOAuth())
            {
                downloadData();
            }
        }
    }

    /**
     * Deze methode zorgt ervoor dat de thread wordt geblokkeerd indien de app moet wachten op oAuth om verder te gaan. Als dit is gebeurd, of is gefaald, dan ontgrendelt de wakeUpOAuth methode deze methode weer.
     */
    private void waitForOauth()
    {
        synchronized (waitObject)
        {
            try
            {
                // wakeUpCalled catches a wake-up that came before the wait started, so the thread
                // does not block forever; the flag is reset for the next wait.
                if (!wakeUpCalled)
                {
                    canProceed = false;
                    waitObject.wait();
                }
                wakeUpCalled = false;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // als de oAuthHandler de resume/stop aankondigt, dan geeft canProceed aan of je al door mag met je URLConnection.
        if (canProceed)
        {
            // Each retry goes through the token check again, and repeated rejections recurse
            // further.
            startDownload();
        }
    }

    /**
     * Methode om te wakker te maken vanuit de slaap van de wachtmethode.
     */
    private void wakeUpOAuth()
    {
        synchronized (waitObject)
        {
            wakeUpCalled = true;
            waitObject.notify();
        }
    }
}
