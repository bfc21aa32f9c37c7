package app.datastore;

import android.content.Context;

import go.k_2;

import hr.l_2;
import hr.m_2;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import jn.i0_2;

import q3.d_2;
import q3.e0_2;
import q3.i_2;

import sq.b0_2;

import yn.g0_2;
import yn.m0_2;
import yn.t_2;

/**
 * Base Glance state definition that keeps an {@link AppState} serialized in a DataStore file.
 */
public abstract class SerializedDataStore implements o4.c_2 {
  /**
   * Holds the property reference that the dataStore delegate lookup receives; index 0 is
   * "dataStore".
   */
  public static final k_2[] delegatedProperties;
  public static final int BUFFER_SIZE;
  public final String fileName;
  public final hr.b_2 serializer;
  public final bo.c_2 dataStore;

  public SerializedDataStore(
      String fileName,
      hr.b_2 serializer
  ) {
    t_2.e(fileName, "fileName");
    t_2.e(serializer, "serializer");
    this.fileName = fileName;
    this.serializer = serializer;
    this.dataStore = p3.a_2.b(
        fileName,
        new e0_2() {
          @Override
          public AppState getDefaultValue() {
            return getDefaultValue2();
          }

          @Override
          public Object a(InputStream input, on.f_2 $completion) {
            try {
              // Reads the input stream and decodes it with the serializer.
              return (AppState) mr.b_2.d.a((hr.a_2) SerializedDataStore.this.serializer, b0_2.y(vn.b_2.c(input)));
            } catch (l_2 e) {
              throw sneakyThrow(new d_2("Could not read data: " + e.getMessage(), (Throwable) null, 2, null));
            }
          }

          @Override
          public Object b(Object t, OutputStream output, on.f_2 $completion) {
            return this.d((AppState) t, output, $completion);
          }

          public Object d(AppState data, OutputStream output, on.f_2 $completion) {
            try {
              // The inner catch hands the failure to vn.c_2.a before rethrowing; success passes
              // null instead.
              try {
                output.write(b0_2.z(mr.b_2.d.b((m_2) SerializedDataStore.this.serializer, data)));
              } catch (Throwable e) {
                vn.c_2.a(output, e);
                throw e;
              }
              vn.c_2.a(output, null);
              return i0_2.a;
            } catch (Throwable thrown) {
              // Lets checked exceptions escape, since this override declares none.
              throw sneakyThrow(thrown);
            }
          }

          // Rethrows a checked exception without declaring it.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
          }
        },
        null,
        null,
        null,
        28,
        null
    );
  }

  /**
   * Subclasses supply the value that the store's getDefaultValue returns.
   */
  public abstract AppState getDefaultValue2();

  @Override
  public File a(Context context, String fileKey) {
    t_2.e(context, "context");
    t_2.e(fileKey, "fileKey");
    // fileKey is null-checked but unused; the file depends only on context and fileName.
    return p3.b_2.a(context, this.fileName);
  }

  @Override
  public Object b(Context context, String fileKey, on.f_2 frame) {
    // fileKey and frame are ignored, so every key returns the same store.
    return this.getDataStore2(context);
  }

  public final i_2 getDataStore2(Context thisRef) {
    // The delegate needs delegatedProperties[0] as the property reference.
    return (i_2) this.dataStore.getValue(thisRef, delegatedProperties[0]);
  }

  static {
    delegatedProperties = new k_2[]{m0_2.h(new g0_2(SerializedDataStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0))};
    BUFFER_SIZE = 8;
  }
}
