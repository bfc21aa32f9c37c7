/*
 * Keeps a typed AppState as a JSON file in a DataStore and exposes it to Glance as a state
 * definition. The constructor builds a DataStore delegate named by fileName. Its serializer reads
 * the whole input as text and decodes it into T with the supplied KSerializer, and writes T back
 * as JSON bytes. Subclasses supply only getDefaultValue, which the serializer reports as the
 * default value. getDataStore(Context) resolves the delegate through the property reference in
 * delegatedProperties. getLocation points at the same fileName.
 */
package app.datastore;

import android.content.Context;

import androidx.datastore.DataStoreDelegateKt;
import androidx.datastore.DataStoreFile;
import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.DataStore;
import androidx.datastore.core.Serializer;
import androidx.glance.state.GlanceStateDefinition;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

/**
 * Base Glance state definition that keeps an {@link AppState} serialized in a DataStore file.
 */
public abstract class SerializedDataStore<T extends AppState> implements GlanceStateDefinition<T> {
  /**
   * Holds one reflected property reference, read at index 0 when resolving the delegate.
   */
  public static final KProperty<?>[] delegatedProperties;
  public static final int BUFFER_SIZE;
  /**
   * Names both the DataStore file and the location returned by getLocation.
   */
  public final String fileName;
  public final KSerializer<T> serializer;
  /**
   * Each instance creates its delegate once, and every getDataStore call reads through it.
   */
  public final ReadOnlyProperty<Context, DataStore<T>> dataStore;

  public SerializedDataStore(
      String fileName,
      KSerializer<T> serializer
  ) {
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(serializer, "serializer");
    this.fileName = fileName;
    this.serializer = serializer;
    // Passes no corruption handler and an empty migration list, so stored data is used exactly as
    // written. The scope runs on the IO dispatcher under a SupervisorJob, so one failed child does
    // not cancel the scope.
    this.dataStore = DataStoreDelegateKt.dataStore(
        fileName,
        new Serializer<T>() {
          @Override
          public T getDefaultValue() {
            return SerializedDataStore.this.getDefaultValue();
          }

          @Override
          public Object readFrom(InputStream input, Continuation<? super T> $completion) {
            try {
              // The whole stream is read into memory and decoded as UTF-8 before parsing, so
              // partial JSON fails as a whole.
              return Json.Default.decodeFromString(SerializedDataStore.this.serializer, StringsKt.decodeToString(ByteStreamsKt.readBytes(input)));
            } catch (SerializationException e) {
              // Malformed JSON becomes a CorruptionException, the type DataStore uses for
              // unreadable data.
              throw sneakyThrow(new CorruptionException("Could not read data: " + e.getMessage(), null));
            }
          }

          @Override
          public Object writeTo(T t, OutputStream output, Continuation<? super Unit> $completion) {
            return this.write(t, output, $completion);
          }

          public Object write(T data, OutputStream output, Continuation<? super Unit> $completion) {
            try {
              // The inner catch hands the failure to closeFinally before rethrowing; success passes
              // null instead.
              try {
                // Serializes to a JSON string first, then writes its UTF-8 bytes in one call.
                output.write(StringsKt.encodeToByteArray(Json.Default.encodeToString(SerializedDataStore.this.serializer, data)));
              } catch (Throwable e) {
                CloseableKt.closeFinally(output, e);
                throw e;
              }
              // The stream is closed on success too, so it is closed on both paths.
              CloseableKt.closeFinally(output, null);
              return Unit.INSTANCE;
            } catch (Throwable thrown) {
              // Rethrows the original throwable unchanged, because this method declares no checked
              // exceptions.
              throw sneakyThrow(thrown);
            }
          }

          // Rethrows a checked exception without declaring it.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked at run time, so the original throwable propagates. Declaring a
            // return type lets callers write "throw sneakyThrow(...)".
            throw (T) thrown;
          }
        },
        null,
        context -> CollectionsKt.emptyList(),
        CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)))
    );
  }

  public abstract T getDefaultValue();

  @Override
  public File getLocation(Context context, String fileKey) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(fileKey, "fileKey");
    // fileKey is ignored, so every key maps to the same file.
    return DataStoreFile.dataStoreFile(context, this.fileName);
  }

  @Override
  public Object getDataStore(Context context, String fileKey, Continuation<? super DataStore<T>> frame) {
    // Returns at once without suspending, and the continuation is never used.
    return this.getDataStore(context);
  }

  public final DataStore<T> getDataStore(Context thisRef) {
    // The property reference at index 0 is the only entry, created in the static block below.
    return this.dataStore.getValue(thisRef, delegatedProperties[0]);
  }

  static {
    delegatedProperties = new KProperty<?>[]{Reflection.property1(new PropertyReference1Impl(SerializedDataStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0))};
    BUFFER_SIZE = 8;
  }
}
