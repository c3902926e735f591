package gson.converter;

import com.b.a.f_2;
import com.b.a.v;

import d.aa;
import d.u;

import f.e_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements e_2 {
  /**
   * Declares UTF-8, the same charset the writer below encodes with.
   */
  private static final u MEDIA_TYPE = u.a("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final f_2 gson;
  private final v<T> adapter;

  GsonRequestBodyConverter(f_2 gson, v<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  // Untyped entry point of the converter interface.
  @Override
  public Object a(Object value) throws IOException {
    // The cast to T is unchecked, so a value of the wrong type fails inside the adapter, not here.
    return convert((T) value);
  }

  public aa convert(T value) throws IOException {
    e.c_2 buffer = new e.c_2();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.d(), UTF_8);
    com.b.a.d.c_2 jsonWriter = gson.a(writer);
    adapter.a(jsonWriter, value);
    // Closed before the buffer is read, so that characters still held by the writers reach the
    // buffer.
    jsonWriter.close();
    return aa.a(MEDIA_TYPE, buffer.o());
  }
}
