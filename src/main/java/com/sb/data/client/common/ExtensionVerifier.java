/*
 * Classifies file extensions against three fixed sets: extensions to reject, accepted picture
 * extensions and accepted audio extensions. The sets are filled in static blocks when the class
 * loads. Each check lower-cases its argument before the set lookup, so matching ignores case.
 */
package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ExtensionVerifier implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Entries hold no leading dot, so callers pass the bare extension, such as "exe" rather than
	 * ".exe".
	 */
	public final static Set<String> BAD_EXT = new HashSet<String>();
	static {
		BAD_EXT.add("ade");
		BAD_EXT.add("adp");
		BAD_EXT.add("and");
		BAD_EXT.add("asf");
		BAD_EXT.add("atf");
		BAD_EXT.add("bas");
		BAD_EXT.add("bat");
		BAD_EXT.add("cab");
		BAD_EXT.add("cer");
		BAD_EXT.add("cgi");
		BAD_EXT.add("chm");
		BAD_EXT.add("cmd");
		BAD_EXT.add("com");
		BAD_EXT.add("cpl");
		BAD_EXT.add("crl");
		BAD_EXT.add("crt");
		BAD_EXT.add("css");
		BAD_EXT.add("dll");
		BAD_EXT.add("der");
		BAD_EXT.add("exe");
		BAD_EXT.add("hlp");
		BAD_EXT.add("hta");
		BAD_EXT.add("htm");
		BAD_EXT.add("html");
		BAD_EXT.add("inf");
		BAD_EXT.add("ins");
		BAD_EXT.add("isp");
		BAD_EXT.add("js");
		BAD_EXT.add("jsp");
		BAD_EXT.add("jse");
		BAD_EXT.add("lnk");
		BAD_EXT.add("lsf");
		BAD_EXT.add("lsx");
		BAD_EXT.add("mdb");
		BAD_EXT.add("mde");
		BAD_EXT.add("msc");
		BAD_EXT.add("msi");
		BAD_EXT.add("msp");
		BAD_EXT.add("mst");
		BAD_EXT.add("pcd");
		BAD_EXT.add("php");
		BAD_EXT.add("php5");
		BAD_EXT.add("php4");
		BAD_EXT.add("php3");
		BAD_EXT.add("php2");
		BAD_EXT.add("php1");
		BAD_EXT.add("pif");
		BAD_EXT.add("pl");
		BAD_EXT.add("py");
		BAD_EXT.add("rb");
		BAD_EXT.add("reg");
		BAD_EXT.add("scr");
		BAD_EXT.add("sct");
		BAD_EXT.add("shs");
		BAD_EXT.add("swf");
		BAD_EXT.add("url");
		BAD_EXT.add("vb");
		BAD_EXT.add("vbe");
		BAD_EXT.add("vbs");
		BAD_EXT.add("wsc");
		BAD_EXT.add("wsf");
		BAD_EXT.add("wsh");
		BAD_EXT.add("dmg");
		BAD_EXT.add("pages");
	}
	
	public final static Set<String> VALID_PIC_EXT = new HashSet<String>();
	static {
		VALID_PIC_EXT.add("jpg");
		VALID_PIC_EXT.add("png");
		VALID_PIC_EXT.add("gif");
		VALID_PIC_EXT.add("jpeg");
	}
	
	public final static Set<String> VALID_AUDIO_EXT = new HashSet<String>();
	static {
		VALID_AUDIO_EXT.add("wav");
		VALID_AUDIO_EXT.add("mp3");
		VALID_AUDIO_EXT.add("mp4");
		VALID_AUDIO_EXT.add("ogg");
		VALID_AUDIO_EXT.add("m4a");
		VALID_AUDIO_EXT.add("aac");
		VALID_AUDIO_EXT.add("aif");
		VALID_AUDIO_EXT.add("aiff");
		VALID_AUDIO_EXT.add("mpa");
		VALID_AUDIO_EXT.add("m3u");
	}
	
	/**
	 * Lower-cases before the lookup, so "EXE" becomes "exe" and returns true; a null argument
	 * throws NullPointerException from toLowerCase.
	 */
	public static boolean isBadExtension(String ext) {
		return BAD_EXT.contains(ext.toLowerCase());
	}
	
	/**
	 * Only four picture extensions match; "JPEG" matches through lower-casing, while "bmp" or
	 * ".jpg" do not.
	 */
	public static boolean isValidPicExtension(String ext) {
		return VALID_PIC_EXT.contains(ext.toLowerCase());
	}
	
	/**
	 * Does the same case-insensitive lookup against the audio set; for example, "MP3" matches.
	 */
	public static boolean isValidAudioExtension(String ext) {
		return VALID_AUDIO_EXT.contains(ext.toLowerCase());
	}
}
