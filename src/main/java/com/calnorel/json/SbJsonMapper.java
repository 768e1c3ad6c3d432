/*
 * Wraps one shared static Jackson ObjectMapper, configured once in a static block, to convert
 * between JSON strings and objects. Auto-detection of fields, getters, setters and creators is
 * turned off, so only members annotated for Jackson take part. Polymorphic type ids are written as
 * wrapper objects for non-final types and are accepted only for subtypes under the listed package
 * prefixes and for arrays. preload runs one parse early, while jsonToObject and objectToJson are
 * the entry points for callers.
 */
package com.calnorel.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.util.Log;

import java.io.IOException;
import java.util.List;

public class SbJsonMapper {
	private static final String TAG = SbJsonMapper.class.getSimpleName();

	private static ObjectMapper mapper = new ObjectMapper();
    
	static {
		mapper.setVisibilityChecker(mapper.getSerializationConfig().getDefaultVisibilityChecker()
		                  .withFieldVisibility(JsonAutoDetect.Visibility.NONE)
		                  .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
		                  .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
		                  .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
		                  .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
		   );
		// Properties whose value is null are left out of the output instead of being written as
		// null.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Type ids name only the app's model and the JDK's collections, numbers and boxed values.
		mapper.activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("com.sb.data.")
				.allowIfSubType("com.calnorel.").allowIfSubType("java.util.").allowIfSubType("java.lang.")
				.allowIfSubType("java.math.").allowIfSubTypeIsArray().build(), ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.WRAPPER_OBJECT);
		// JSON properties that have no matching member are skipped instead of failing the read.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// An enum string that matches no constant is read as null instead of raising an error.
		mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
	}

    public static void preload() {
        try {
            // Parses a bundled JSON resource as a List so the mapper has done this work once
            // before later calls; errors are only logged and are not rethrown.
            String s = SbApplication.getAppContext().getString(R.string.dummy_backpack_json);
            jsonToObject(s, List.class);
        } catch (Exception e) {
            Log.e(TAG, "preload error", e);
        }
    }

	public static <T> T jsonToObject(String json, Class<T> classType) throws IOException, JsonParseException, JsonMappingException{
		T gsonObject = null;

        try {
            // With default typing on, a non-final classType such as List is read from a wrapper
            // object that names its concrete type.
            gsonObject = (T)mapper.readValue(json, classType);
        } catch (JsonParseException e) {
            Log.d("JSON exception: ", e.toString());
            throw e;
        } catch (JsonMappingException e) {
            Log.d("JSON exception: ", e.toString());
            throw e;
        } catch (Exception e) {
            Log.d("JSON exception: ", e.toString());
            throw e;
        }
		return gsonObject;
	}

	public static String objectToJson(Object object, boolean pretty) throws IOException, JsonGenerationException, JsonMappingException{
		// pretty selects an indented writer; otherwise the output is compact, on a single line.
		if(pretty){
			return mapper.writer().withDefaultPrettyPrinter().writeValueAsString(object);
		}
		return mapper.writeValueAsString(object);
	}
}
