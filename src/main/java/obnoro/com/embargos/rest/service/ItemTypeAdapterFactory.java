package obnoro.com.embargos.rest.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

import obnoro.com.embargos.utils.Common;

/**
 * Gson factory for the "data" envelope of the server. The response classes declare their own
 * "data" field and are parsed as they are; any other object type (e.g. UserAccessToken) is read
 * from the object inside "data" when the JSON wraps it there. Writing is unchanged.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (rawType.isPrimitive() || rawType.getName().startsWith("java") || declaresData(rawType)) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {

            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonElement data = jsonElement.getAsJsonObject().get(Common.RESPONSE_DATA);
                    if (data != null && data.isJsonObject()) {
                        jsonElement = data;
                    }
                }
                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }

    /**
     * True when the class or one of its superclasses has a field serialized as "data".
     */
    private static boolean declaresData(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedName name = field.getAnnotation(SerializedName.class);
                if (Common.RESPONSE_DATA.equals(name != null ? name.value() : field.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
