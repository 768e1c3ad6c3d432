package com.sb.data.client.document.chunk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.StringUtils;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * Chunk typed in by a user: text, and the URL of an image, audio clip or equation image.
 */
@LegacyType("com.sb.data.client.document.chunk.InputChunk")
@WebServiceValue("inputChunk")
public class InputChunk extends ChunkBase {

	private static final long serialVersionUID = 1L;

	String text;
	String url;
	/**
	 * Whether an image fills its side of the card rather than being fitted into it.
	 */
	boolean imageFill;

	public InputChunk() {
	}

	public InputChunk(CHUNK_TYPE type, CHUNK_SUB_TYPE subType) {
		super(type, subType);
	}

	@JsonProperty("text")
	@WebServiceValue("text")
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@JsonProperty("url")
	@WebServiceValue("url")
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageFill(boolean imageFill) {
		this.imageFill = imageFill;
	}

	/**
	 * Empty when there is neither text nor a URL.
	 */
	@Override
	public boolean isEmpty() {
		return StringUtils.isEmpty(text) && StringUtils.isEmpty(url);
	}
}
