package gson.converter;

import com.b.a.f_2;
import com.b.a.v;

import d.aa;
import d.ac;

import f.e_2;
import f.m;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A converter factory which uses Gson for JSON.
 * <p>
 * This converter assumes that it can handle all types.
 */
public final class GsonConverterFactory extends e_2.a_2 {
  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(f_2 gson) {
    return new GsonConverterFactory(gson);
  }

  private final f_2 gson;

  private GsonConverterFactory(f_2 gson) {
    // Checked here so a null Gson fails when the factory is built, not on the first conversion.
    if (gson == null) throw new NullPointerException("gson == null");
    this.gson = gson;
  }

  @Override
  public e_2<ac, ?> a(
      Type type, Annotation[] annotations, m retrofit) {
    // A new adapter is looked up on every call, from the type alone; the annotations and the
    // retrofit argument are not used.
    v adapter = gson.a(com.b.a.c.a_2.a(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public e_2<?, aa> a(
      Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, m retrofit) {
    v adapter = gson.a(com.b.a.c.a_2.a(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
