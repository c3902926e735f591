package it.ixdevex.tracer;

import android.content.Context;
import android.os.Build;

import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.tracer.model.LogEntry;
import it.ixdevex.util.AppInfo;
import it.ixdevex.util.Logger;
import com.google.gson.stream.JsonWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Serializes one trace as a UTF-8 JSON object; each instance is closed after a single writeTrace
 * call.
 */
public class TracerWriter extends OutputStreamWriter {
    private static final String tag=TracerWriter.class.getSimpleName();

    public TracerWriter(OutputStream out) throws UnsupportedEncodingException {
        super(out, "UTF-8");
    }

    /**
     * Returns false on any failure. This writer is closed once the trace is written, so it serves
     * one trace only; a failed trace is left open for the caller to abort. Data other than a
     * String file name or a LogEntry adds no "logs" field.
     */
    public boolean writeTrace(Context context, Object data) {
        JsonWriter writer=null;
        boolean success=false;
        try {
            writer=new JsonWriter(this);
            writer.beginObject();
            writer.name("ttracer");
            writer.beginObject(); // write the Trace
            writeDeviceInfo(context, writer);
            if(data!=null) {
                if(data instanceof String) {
                    writeLogFile(context, writer, (String)data);
                } else if(data instanceof LogEntry) {
                    writeEntry(context, writer, (LogEntry)data);
                }
            }
            writer.endObject(); // close the Trace
            writer.endObject(); // close the root object
            // Flushes before the finally block closes the streams, so success is only reported
            // once the bytes have left this writer.
            flush();
            success=true;
        } catch(Exception e) {
            Logger.errorException(tag, e);
            success=false;
        } finally {
            // Closing ends the body, so only a complete trace is closed here; closing closes the
            // wrapped output stream too.
            if(success) {
                if(writer!=null) {
                    try { writer.close(); } catch(Exception e) { }
                }
                try { close(); } catch(IOException e) { }
            }
        }
        return success;
    }

    /**
     * Writes the single entry wrapped in a one-element "logs" array.
     */
    private void writeEntry(Context context, JsonWriter writer, LogEntry entry) throws Exception {
        writer.name("logs");
        writer.beginArray();
        entry.writeJson(writer);
        writer.endArray();
    }

    // Copies the content of the given internal file verbatim as the value of "logs".
    private void writeLogFile(Context context, JsonWriter writer, String filename) throws Exception {
        FileInputStream fin=null;
        InputStreamReader reader=null;
        // Written straight to the stream, bypassing the JSON writer, so the leading comma relies
        // on device info already having been written as fields of the open object. The file must
        // already hold valid JSON.
        write(",\"logs\":");
        try {
            fin=context.openFileInput(filename);
            reader=new InputStreamReader(fin, "UTF-8");
            // Chunks of 1024 characters; a file of 2500 characters is copied in three reads.
            char[] buffer=new char[1024];
            int len;
            while((len=reader.read(buffer))!=-1) write(buffer, 0, len);
        } catch(Exception e) {
            Logger.errorException(tag, e);
            // Rethrown so writeTrace reports failure instead of sending a trace with a truncated
            // "logs" value.
            throw e;
        } finally {
            if(reader!=null) { try { reader.close(); } catch(Exception e) { } }
            if(fin!=null) { try { fin.close(); } catch(Exception e) { } }
        }
    }

    private static void writeDeviceInfo(Context context, JsonWriter writer) throws IOException {
        String applicationId=AppDetails.getApplicationId(context);
        String bundleId=context.getPackageName();
        String udid=AppInfo.getUdid();
        // Brand, model and product joined by commas, with no escaping of commas inside them.
        String platform=Build.BRAND+","+Build.MODEL+","+Build.PRODUCT;
        String appName=AppDetails.getAppName();
        writer.name("applicationId").value(applicationId);
        writer.name("bundleId").value(bundleId);
        writer.name("os").value("android");
        writer.name("udid").value(udid);
        writer.name("platform").value(platform);
        writer.name("name").value(appName);
        writer.name("ttracerVersion").value("1.9.88");
    }
}
