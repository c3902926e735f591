/*
 * Reads one JSON object from a UTF-8 input stream and turns it into a ServerResponse. readResponse
 * can be used once only: it closes both the JSON reader and this reader before returning. It
 * yields null when the body is malformed, has no numeric code, or reading fails.
 */
package it.ixdevex.tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import it.ixdevex.tracer.model.ServerResponse;
import it.ixdevex.util.Logger;
import com.google.gson.stream.JsonReader;

public class ResponseReader extends InputStreamReader {
    private static final String tag=ResponseReader.class.getSimpleName();

    public ResponseReader(InputStream in) throws UnsupportedEncodingException {
        super(in, "UTF-8");
    }

    public ServerResponse readResponse() {
        JsonReader reader=null;
        ServerResponse response=null;
        try {
            reader=new JsonReader(this);
            // The body must be a single top-level object; anything else throws and ends in a null
            // result.
            reader.beginObject(); // read the response
            Integer code=null;
            String logServerAddress=null;
            String error=null;
            Integer forcedVerbosityLevel=null;
            for(; reader.hasNext(); ) {
                String name=reader.nextName();
                if(name.equals("code")) {
                    code=reader.nextInt();
                } else if(name.equals("error")) {
                    error=reader.nextString();
                } else if(name.equals("logServerAddress")) {
                    logServerAddress=reader.nextString();
                } else if(name.equals("forcedVerbosityLevel")) {
                    forcedVerbosityLevel=reader.nextInt();
                } else {
                    // Fields other than the four known ones are skipped, so extra fields in the
                    // reply do not break parsing.
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Only code is required; the other fields stay null when absent.
            if(code!=null) {
                response=new ServerResponse(code, error, logServerAddress, forcedVerbosityLevel);
            } else {
                Logger.warn(tag, "ReadResponse> Code is null!");
            }
        } catch(Exception e) {
            Logger.errorException(tag, e);
        } finally {
            if(reader!=null) {
                try { reader.close(); } catch(Exception e) { }
            }
            // Closing the JSON reader also closes this reader, so this second close has nothing
            // left to do; it still releases the stream when the JSON reader was never created.
            try { close(); } catch(IOException e) { }
        }
        return response;
    }
}
