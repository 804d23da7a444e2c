/*
 * A string-to-string HashMap whose add methods return the map, so pairs can be chained; int and
 * float values are stored as their Java text, so 3f becomes "3.0".
 */
package com.ke51.selservice.utlis;

import java.util.HashMap;

public class ParamsMap extends HashMap<String, String> {

    public ParamsMap add(String k, String v){
        super.put(k, v);
        return this;
    }

    public ParamsMap add(String k, int v){
        return add(k, v + "");
    }

    public ParamsMap add(String k, float v){
        return add(k, v + "");
    }
}
