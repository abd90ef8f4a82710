package com.weltavia.baseui.utils;

import com.weltavia.linker.imp.Ignore;
import com.weltavia.linker.imp.InstanceModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the JSON replies of the server onto the app's models by field name: String fields take
 * the value as text, fields marked @InstanceModel take a nested object, ArrayList&lt;X&gt; fields
 * take an array; fields marked @Ignore and keys the JSON lacks are left alone.
 */
public class HHModelUtils {

    /**
     * The object under resultKey as a model; null if the reply is no JSON object with codeKey
     * or holds no object there.
     */
    public static <T> T getModel(String codeKey, String resultKey, Class<T> cls, String json) {
        try {
            JSONObject reply = new JSONObject(json);
            if (reply.has(codeKey) && reply.opt(resultKey) instanceof JSONObject) {
                return toModel(reply.getJSONObject(resultKey), cls);
            }
        } catch (Exception e) {
            HHLog.i("HHModelUtils", "getModel " + cls.getSimpleName() + ": " + e);
        }
        return null;
    }

    /**
     * The array (or single object) under resultKey as models; an empty list when a successful
     * reply (codeKey 100) holds none, null when the reply cannot be read or is an error.
     */
    public static <T> List<T> getModelList(String codeKey, String resultKey, Class<T> cls, String json) {
        try {
            JSONObject reply = new JSONObject(json);
            Object result = reply.opt(resultKey);
            List<T> list = new ArrayList<T>();
            if (result instanceof JSONArray) {
                return toList((JSONArray) result, cls);
            } else if (!"100".equals(reply.optString(codeKey))) {
                return null;
            } else if (result instanceof JSONObject) {
                list.add(toModel((JSONObject) result, cls));
            }
            return list;
        } catch (Exception e) {
            HHLog.i("HHModelUtils", "getModelList " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> toList(JSONArray array, Class<T> cls) throws Exception {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (cls == String.class) {
                list.add((T) String.valueOf(item));
            } else if (item instanceof JSONObject) {
                list.add(toModel((JSONObject) item, cls));
            }
        }
        return list;
    }

    private static <T> T toModel(JSONObject json, Class<T> cls) throws Exception {
        T model = cls.getDeclaredConstructor().newInstance();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isAnnotationPresent(Ignore.class)
                        || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                Object value = json.get(field.getName());
                field.setAccessible(true);
                if (field.getType() == String.class) {
                    field.set(model, String.valueOf(value));
                } else if (field.isAnnotationPresent(InstanceModel.class) && value instanceof JSONObject) {
                    field.set(model, toModel((JSONObject) value, field.getType()));
                } else if (List.class.isAssignableFrom(field.getType()) && value instanceof JSONArray
                        && field.getGenericType() instanceof ParameterizedType) {
                    Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    field.set(model, toList((JSONArray) value, itemClass));
                }
            }
        }
        return model;
    }
}
