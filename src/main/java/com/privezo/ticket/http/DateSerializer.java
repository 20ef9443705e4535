/*
 * Writes a Date as a JSON number of its milliseconds since the Unix epoch, which is the form
 * DateDeserializer reads back, so values round-trip unchanged.
 */
package com.privezo.ticket.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(final Date pSrc, final Type pTypeOfSrc,
			final JsonSerializationContext pContext) {
		return new JsonPrimitive(pSrc.getTime());
	}
}
