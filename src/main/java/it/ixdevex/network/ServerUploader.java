/*
 * Sends one gzip-compressed JSON trace to the server over HTTP(S) and returns the parsed reply.
 * upload takes the primary or fallback URL from AppDetails and adds the device's local time as a
 * query parameter. It streams the body through TracerWriter into a GZIPOutputStream and, on HTTP
 * 200, parses the body with ResponseReader. Any other status or any exception is recorded through
 * TtracerReporter, and upload returns null.
 */
package it.ixdevex.network;

import android.content.Context;
import android.net.Uri;

import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.report.TtracerReporter;
import it.ixdevex.tracer.ResponseReader;
import it.ixdevex.tracer.TracerWriter;
import it.ixdevex.tracer.model.ServerResponse;
import it.ixdevex.util.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class ServerUploader {

    private static final String TAG = ServerUploader.class.getSimpleName();

    // Metodo principale per effettuare una richiesta HTTP(s) al server e leggerne la risposta
    public static ServerResponse upload(Context context, boolean useFallback, Object jsonObjectToSend) {
        HttpURLConnection connection = null;
        TracerWriter writer = null;
        ResponseReader responseReader = null;

        try {

            URL url = AppDetails.getServerUrl(useFallback);
            url = addLocalTime(url);
            Logger.verbose(TAG, "ServerUrlParameters> " + url.toExternalForm());

            // Apri la connessione HTTP
            connection = (HttpURLConnection) url.openConnection();
            // Both the connect and the read wait are limited to 30 seconds.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setDoOutput(true);
            // A chunk length of 0 uses the default chunk size, so the compressed length need not
            // be known before writing starts.
            connection.setChunkedStreamingMode(0); // streaming mode
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // This header tells the server that the JSON body is gzip-compressed.
            connection.setRequestProperty("Content-Encoding", "gzip");

            connection.connect();

            //Costruisci la payloaod GZIP
            OutputStream outputStream = connection.getOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
            writer = new TracerWriter(gzipOutputStream);
            if (!writer.writeTrace(context, jsonObjectToSend)) {
                // Dropped before the writer is closed, so the unfinished body is never completed.
                connection.disconnect();
                return null;
            }
            // Il writer viene chiuso nel finally solo se la scrittura è fallita
            writer = null;

            // Leggi la risposta
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                responseReader = new ResponseReader(bis);

                // Se la risposta è 200 (OK) restituisci la risposta del server
                return responseReader.readResponse();

            } else {
                // A 500 reply, for example, is recorded as "HTTP - 500".
                TtracerReporter.putErrorResponse("HTTP - " + responseCode);
            }

        } catch (Exception e) {
            Logger.errorException(TAG, e);
            // A timeout, for example, is recorded as "EXCEPTION - SocketTimeoutException".
            TtracerReporter.putErrorResponse("EXCEPTION - " + e.getClass().getSimpleName());
        } finally {
            // Close the streams and stop the connection
            if (writer != null) try { writer.close(); } catch (Exception ignored) {}
            if (responseReader!= null) try { responseReader.close(); } catch (Exception ignored) {}
            if (connection != null) try { connection.disconnect(); } catch (Exception ignored) {}
        }

        // Reached after a non-200 status or a caught exception.
        return null;
    }

    /**
     * On any failure the URL passed in is returned unchanged, so the upload goes ahead without the
     * localTime parameter.
     */
    private static URL addLocalTime(URL url) {
        try {
            // get time and format
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            String localTime = dateFormat.format(new Date());

            Uri.Builder builder = Uri.parse(url.toExternalForm()).buildUpon();
            // appendQueryParameter percent-encodes the value, so the '+' of the offset is not read
            // as a space.
            builder.appendQueryParameter("localTime", localTime);

            url = new URL(builder.build().toString());
        } catch (Exception e) {
            Logger.errorException(TAG, e);
        }
        return url;
    }
}
