/*
 * Supplies a Gson in which Date fields go to and from JSON as epoch-millisecond numbers through
 * DateSerializer and DateDeserializer; each call to create returns a new instance.
 */
package com.privezo.ticket.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.Date;

public final class GsonBuilderUtil {

    public static final GsonBuilderUtil INSTANCE = new GsonBuilderUtil();

    private GsonBuilderUtil(){
    }

    public Gson create() {
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(DateFormat.LONG);
		gb.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat(DateFormat.LONG);
        return gb.create();
    }
}
