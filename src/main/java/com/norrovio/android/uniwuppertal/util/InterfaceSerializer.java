/*
 * Gson adapter that maps a declared type, such as an interface, to one concrete class when reading
 * JSON. When writing, it uses each value's runtime class so the implementation's fields are kept.
 */
package com.norrovio.android.uniwuppertal.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A special type adapter for gson serialization and deserialization to be able to support interfaces
 * as well
 */
public class InterfaceSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    private final Class<T> implementationClass;

    public InterfaceSerializer(final Class<T> clazz) {
        implementationClass = clazz;
    }

    @Override
    public T deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        // Reading ignores the requested type and builds implementationClass.
        return context.deserialize(json, implementationClass);
    }

    @Override
    public JsonElement serialize(final T src, final Type typeOfSrc, final JsonSerializationContext context) {
        // A null source falls back to the declared type, since it has no runtime class to use.
        return context.serialize(src, ((src!= null)?src.getClass():typeOfSrc));
    }
}
