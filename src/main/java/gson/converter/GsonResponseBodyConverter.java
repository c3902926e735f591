package gson.converter;

import com.b.a.f_2;
import com.b.a.v;

import d.ac;

import f.e_2;

import java.io.IOException;

final class GsonResponseBodyConverter<T> implements e_2<ac, T> {
  private final f_2 gson;
  private final v<T> adapter;

  GsonResponseBodyConverter(f_2 gson, v<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(ac value) throws IOException {
    com.b.a.d.a_2 jsonReader = gson.a(value.e());
    try {
      return adapter.b(jsonReader);
    } finally {
      value.close();
    }
  }
}
