/*
 * Builds a Retrofit service for the v1 API. The endpoint comes from the saved API server setting,
 * each request passes through ApiV1RequestInterceptor, and an inline Converter passes bodies
 * through SbJsonMapper in both directions. Each call builds a new adapter, so a changed server
 * setting is used from the next call on.
 */
package com.calnorel.retrofit;

import com.calnorel.json.SbJsonMapper;
import com.calnorel.util.PreferenceUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Type;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Builds the v1 service the same way ApiV2RestClient builds the v2 one. The v1 paths start with
 * "/", so the endpoint is the server without its trailing slash, and bodies are read in the v1
 * wire format by SbJsonMapper.
 */
public class ApiV1RestClient {

    public static ApiV1RestService getApiV1Client() {
        String server = PreferenceUtils.getApiServer();
        // substring drops the setting's last character, so a 20-character server ending in "/"
        // keeps its first 19.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(server.substring(0, server.length() - 1))
                .setRequestInterceptor(new ApiV1RequestInterceptor())
                .setClient(new OkClient())
                .setConverter(new Converter() {
                    @Override
                    public Object fromBody(TypedInput body, Type type) throws ConversionException {
                        // try-with-resources closes the reader, and with it the response stream,
                        // even when mapping fails.
                        try (Reader reader = new InputStreamReader(body.in(), "UTF-8")) {
                            StringWriter json = new StringWriter();
                            char[] buffer = new char[4096];
                            // The whole body is copied into a string 4096 characters at a time,
                            // because the mapper is given JSON text.
                            for (int n; (n = reader.read(buffer)) != -1; ) json.write(buffer, 0, n);
                            // Only a plain Class is passed on, so a generic type such as List<Foo>
                            // reaches the mapper as Object.class.
                            Class<?> rawType = type instanceof Class ? (Class<?>) type : Object.class;
                            return SbJsonMapper.jsonToObject(json.toString(), rawType);
                        } catch (IOException e) {
                            throw new ConversionException(e);
                        }
                    }

                    @Override
                    public TypedOutput toBody(Object object) {
                        try {
                            return new TypedString(SbJsonMapper.objectToJson(object, false));
                        } catch (IOException e) {
                            // toBody declares no checked exception, so a serialization IOException
                            // is rethrown unchecked.
                            throw new IllegalArgumentException(e);
                        }
                    }
                })
                .build();
        return restAdapter.create(ApiV1RestService.class);
    }
}
