/*
 * Lazily created singleton that starts a new ParamsMap, either empty or holding one key-value
 * pair, for callers to chain add calls on.
 */
package com.ke51.selservice.utlis;

public class ParamsMaker {

    private static ParamsMaker instance;

    public static ParamsMaker get() {
        if(instance == null){
            instance = new ParamsMaker();
        }
        return instance;
    }

    public ParamsMap make(String key, String value){
        ParamsMap map = new ParamsMap();
        map.put(key,value);
        return map;
    }

    public ParamsMap make(){
        return new ParamsMap();
    }
}
