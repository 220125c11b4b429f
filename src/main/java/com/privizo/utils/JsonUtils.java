/*
 * Wraps Jackson to convert between JSON text, tree nodes and typed objects. Every operation gets
 * its mapper through getMapper. That is the mapper set by setMapper if one was set, otherwise a
 * default from createMapper that ignores unknown properties. Jackson's checked exceptions are
 * rethrown inside RuntimeException, so bad input surfaces as an unchecked failure. Text output
 * goes through writeJson, whose two flags choose indentation and non-ASCII escaping.
 */
package com.privizo.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

public final class JsonUtils {
    /**
     * Built once when the class loads and used whenever no custom mapper is set.
     */
    private static final ObjectMapper defaultMapper = createMapper();
    /**
     * volatile so a mapper set by setMapper on one thread is seen by getMapper on others; null
     * means the default is used.
     */
    private static volatile ObjectMapper customMapper = null;

    public static String toEscapedString(JsonNode jsonNode) {
        return writeJson(jsonNode, false, true);
    }

    public static <A> A fromJsonNode(JsonNode json, Class<A> c) {
        try {
            return getMapper().treeToValue(json, c);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the text to a tree and then maps the tree to c; a syntax error and a type mismatch
     * both arrive as RuntimeException.
     */
    public static <A> A fromJson(String jsonSrc, Class<A> c) {
        return fromJsonNode(parseString(jsonSrc), c);
    }

    /**
     * ObjectWriter.with returns a new writer, so these flags change only this call and never the
     * shared mapper's settings.
     */
    private static String writeJson(Object obj, boolean indentFlag, boolean safeFlag) {
        try {
            ObjectWriter w = getMapper().writer();
            if (indentFlag) {
                w = w.with(SerializationFeature.INDENT_OUTPUT);
            }

            if (safeFlag) {
                w = w.with(JsonGenerator.Feature.ESCAPE_NON_ASCII);
            }

            return w.writeValueAsString(obj);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calling setMapper(null) brings back the default mapper.
     */
    public static ObjectMapper getMapper() {
        if (customMapper == null) {
            return defaultMapper;
        } else {
            return customMapper;
        }
    }

    public static ArrayNode createArrayNode() {
        return getMapper().createArrayNode();
    }

    public static ObjectMapper createMapper() {
        ObjectMapper ret = new ObjectMapper();
        // With this off, JSON properties that have no matching field are skipped instead of
        // failing the read.
        ret.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return ret;
    }

    public static ObjectNode createObjectNode() {
        return getMapper().createObjectNode();
    }

    /**
     * Catches any Throwable, Errors included, and rethrows it wrapped in a RuntimeException.
     */
    public static JsonNode parseStream(InputStream s) {
        try {
            return getMapper().readTree(s);
        } catch (Throwable c) {
            throw new RuntimeException(c);
        }
    }


    public static JsonNode parseString(String s) {
        try {
            return getMapper().readTree(s);
        } catch (Throwable c) {
            throw new RuntimeException(c);
        }
    }

    public static JsonNode parseBytes(byte[] s) {
        try {
            return getMapper().readTree(s);
        } catch (Throwable c) {
            throw new RuntimeException(c);
        }
    }


    public static String toPrettyString(JsonNode jsonNode) {
        return writeJson(jsonNode, true, false);
    }

    /**
     * Affects every later call of every method here, because they all go through getMapper.
     */
    public static void setMapper(ObjectMapper mapper) {
        customMapper = mapper;
    }

    public static String toCompactString(JsonNode jsonNode) {
        return writeJson(jsonNode, false, false);
    }

    /**
     * Turns a bean or map into a tree; AppPrefs calls toString() on the result to get the JSON
     * text it stores.
     */
    public static JsonNode toJsonNode(Object o) {
        try {
            return getMapper().valueToTree(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
