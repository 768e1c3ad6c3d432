/*
 * Chunk describing a stored file by its extension, size in kilobytes, source URL and original
 * name. The kind is fixed to FILE and the sub type is left null, which the base class reports as
 * TEXT. The chunk counts as empty when its original URL is empty, whatever the other fields hold.
 */
package com.sb.data.client.document.chunk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.StringUtils;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.document.chunk.FileChunk")
@WebServiceValue("fileChunk")
public class FileChunk extends ChunkBase {

	private static final long serialVersionUID = 1L;
	
	@Deprecated
	String signature;
	String extension;
	/**
	 * -1 marks a size that has not been set yet; read it as unknown, not as zero kilobytes.
	 */
	int sizeKB = -1;
	String originalURL;
	String originalName;
	
	public FileChunk() {
		// Passing null leaves subType unset, so getSubType answers TEXT until setSubType is
		// called.
		super(CHUNK_TYPE.FILE, null);
	}
	
	@Deprecated
	public String getSignature() {
		return signature;
	}
	
	@Deprecated
	public void setSignature(String signature) {
		this.signature = signature;
	}

	@JsonProperty("extension")
	@WebServiceValue("extension")
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@JsonProperty("sizeKB")
	@WebServiceValue("sizeKB")
	public int getSizeKB() {
		return sizeKB;
	}

	public void setSizeKB(int sizeKB) {
		this.sizeKB = sizeKB;
	}

	@JsonProperty("originalURL")
	@WebServiceValue("originalURL")
	public String getOriginalURL() {
		return originalURL;
	}

	public void setOriginalURL(String originalURL) {
		this.originalURL = originalURL;
	}

	@JsonProperty("originalName")
	@WebServiceValue("originalName")
	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}
	
	@Override
	public boolean isEmpty() {
		// Looks only at originalURL, so a chunk with a name and extension but no URL is still
		// empty.
		return StringUtils.isEmpty(originalURL);
	}
}
