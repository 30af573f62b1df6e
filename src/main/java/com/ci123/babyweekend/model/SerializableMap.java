/*
 * Wraps a String-to-String map so it can travel as a single Serializable Intent extra.
 */
package com.ci123.babyweekend.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map of request parameters through an Intent extra (putExtra(String, Serializable)),
 * e.g. from the post publisher to the upload service. The map itself must be serializable too,
 * as HashMap is.
 */
public class SerializableMap implements Serializable {

    /**
     * A fixed serialVersionUID keeps the class's serialized form stable when its code changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * null until setMap is called. getMap returns this same map object, so changes made through it
     * show up here.
     */
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
