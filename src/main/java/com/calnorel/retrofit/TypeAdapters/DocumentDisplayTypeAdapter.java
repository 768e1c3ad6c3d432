/*
 * Streams a JSON object into a DocumentDisplay and keeps only two fields: the id, wrapped as a
 * DocumentKey, and blurredURL. Every other key is skipped.
 */
package com.calnorel.retrofit.TypeAdapters;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;

import java.io.IOException;

public class DocumentDisplayTypeAdapter extends TypeAdapter<DocumentDisplay> {

	private static final String TAG = DocumentDisplayTypeAdapter.class.getSimpleName();

	@Override
	public DocumentDisplay read(JsonReader in) throws IOException {
		DocumentDisplay documentDisplay = new DocumentDisplay();

		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			switch (name) {
				case "id":
					// nextString also returns a JSON number as text, so both 42 and "42" become
					// key 42; a value such as 4.2 makes parseInt throw.
					DocumentKey documentKey = new DocumentKey(Integer.parseInt(in.nextString()));
					Log.d(TAG, "Logging: documentKey " + documentKey);
					documentDisplay.setDocumentKey(documentKey);
					break;
				case "blurredURL":
					documentDisplay.setBlurredURL(in.nextString());
					break;
				default:
					// Unknown values must be consumed here, or the next nextName call would land
					// on a value and throw.
					in.skipValue();
					break;
			}
		}
		in.endObject();

		return documentDisplay;
	}

	@Override
	public void write(JsonWriter out, DocumentDisplay value) throws IOException {
		out.beginObject();
		out.endObject();
	}
}
