/*
 * Turns a JSON number of milliseconds since the Unix epoch into a Date; for example, 1500 becomes
 * 1.5 seconds past the epoch. A non-primitive or non-numeric value throws instead.
 */
package com.privezo.ticket.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(final JsonElement pJson, final Type pType,
			final JsonDeserializationContext pContext) throws JsonParseException {
		return new Date(pJson.getAsJsonPrimitive().getAsLong());
	}
}
