package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class StringUtils implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private final static String EMPTY = "";

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String stripToEmpty(String str) {
		return str == null ? EMPTY : str.trim();
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
	
	public static boolean equalsIgnoreCase(String string1, String string2) {
		if (string1 == null) {
			return string2 == null ? true : false;
		} else if (string2 == null) {
			return false;
		}
		return string1.toLowerCase().equals(string2.toLowerCase());
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String truncate(String str, int length) {
		str = stripToEmpty(str);

		return str.length() > length ? str.substring(0, length) + "..." : str;
	}

	public static int size(String str) {
		return str == null ? 0 : str.length();
	}

	private static String[] BANNED_WORDS = { "crap", "shit", "ass", "fuck", "dick", "cunt", "bitch", "whore", "fag", "homo", "slut", 
		"penis", "vagina", "douche", "blows", "retard", "suck", "mother", "pussy", "cock", "knetwit" , "coursehero", "koofers" };

	public static String cleanup(String pg) {
		String repl = "";
		String[] parts = pg.split(" ");
		String rv = "";

		String word;
		int x;
		int y;

		for (x = 0; x < parts.length; x++) {
			for (y = 0; y < BANNED_WORDS.length; y++) {
				word = BANNED_WORDS[y];
				if (parts[x].toLowerCase().startsWith(word)) {
					switch (x % 5) {
					case 0:
						repl = "bling";
						break;
					case 1:
						repl = "pennies";
						break;
					case 2:
						repl = "rose";
						break;
					case 3:
						repl = "keys";
						break;
					case 4:
						repl = "radiator";
						break;
					}
					
					parts[x] = repl;
				}
			}

			rv += parts[x] + " ";
		}

		return rv;
	}

	public static String camelCase(String pg) {
		return camelCase(pg, false);
	}

	public static String titleCase(String pg) {
		return camelCase(pg, true);
	}

	public static String camelCase(String pg, boolean nonCap) {
		if (pg == null || pg.length() == 0) {
			return EMPTY;
		}

		String[] parts = pg.split(" ");
		String rv = "";

		for (int x = 0; x < parts.length; x++) {
			if (parts[x].length() > 0 && !nonCap) {
				rv += parts[x].substring(0, 1).toUpperCase() + parts[x].substring(1).toLowerCase() + " ";
			} else if (parts[x].length() > 0 && nonCap) {
				if (x > 0 && isNonCap(parts[x])) {
					rv += parts[x].toLowerCase() + " ";
				} else {
					rv += parts[x].substring(0, 1).toUpperCase() + parts[x].substring(1).toLowerCase() + " ";
				}
			}
		}

		return rv.trim();
	}

	public static boolean isNonCap(String str) {
		// [article] ([a, an, the])
		// [conjunction] ([for, and, nor, but, or, yet, so])
		// [preposition] ([by, at, for, of, on, to, with])

		if (str.equalsIgnoreCase("a")) {
			return true;
		}
		if (str.equalsIgnoreCase("an")) {
			return true;
		}
		if (str.equalsIgnoreCase("the")) {
			return true;
		}

		if (str.equalsIgnoreCase("for")) {
			return true;
		}
		if (str.equalsIgnoreCase("and")) {
			return true;
		}
		if (str.equalsIgnoreCase("nor")) {
			return true;
		}
		if (str.equalsIgnoreCase("but")) {
			return true;
		}
		if (str.equalsIgnoreCase("or")) {
			return true;
		}
		if (str.equalsIgnoreCase("yet")) {
			return true;
		}
		if (str.equalsIgnoreCase("so")) {
			return true;
		}

		if (str.equalsIgnoreCase("by")) {
			return true;
		}
		if (str.equalsIgnoreCase("at")) {
			return true;
		}
		if (str.equalsIgnoreCase("for")) {
			return true;
		}
		if (str.equalsIgnoreCase("of")) {
			return true;
		}
		if (str.equalsIgnoreCase("on")) {
			return true;
		}
		if (str.equalsIgnoreCase("to")) {
			return true;
		}
		if (str.equalsIgnoreCase("with")) {
			return true;
		}

		return false;
	}

	public static void main(String[] args) {
		String html = "<font class='this' color='orange' size='3'>baz</font>" +
				"<fOnT color=\"black\" size=\"3\">bart</font>" +
				"<font color='red'>elvis</font>" +
				"<font style='foo' color='green' >nuts</font>" +
				"<span style='blah0'>Mary<br> had a little<br /> lamb</span>" +
				"<img src='http://www.images.example/pic.jpg'/>" +
				"<img src='http://www.images.example/pic.jpg' ></img>" +
				"This&nbsp;is&nbsp;a&nbsp;neat&nbsp;<br/>&nbsp;sentence &nbsp;&#32;&nbsp;&nbsp;&#32;&#32;&nbsp;&nbsp;with a&nbsp;lot &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;of   spaces&nbsp;.How about &#07;&#08;&#09;&#10;&#11;&#12;&#13;&#14; weird html chars"+
				"<ol><li style='green'>hello&#10;list item</li></ol>";
		System.out.println(html + "\n\n\n");
		System.out.println(replaceNonStandardHTML(html));
		
		System.out.println(getLineCount(html));
		
		
		String hello = "Hello world<br>How are you<p>I'm doing fine, and this should be 4 lines</p><p><br></p><p>a</p>";
		System.out.println(getLineCount(hello));
		
		
	}
	
	/**
	 * Removes HTML tags from the given string in the browser.
	 */
	public native static String removeHTML(String input) /*-{
    	return input.replace(/<\/?[^>]+(>|$)/g, "");
    }-*/;
    
    private static final String allowedTags =
    	"[Pp]|" +			// Paragraph
    	"[OoUu][Ll]|" +		// Ordered or Unordered Lists
    	"[Ll][Ii]|" +		// List item
    	"[Uu]|" +			// Underline
    	"[Ii]|" +			// Italic
    	"[Ee][Mm]|" +		// Emphasis
    	"[Bb][Rr]|" +		// Break
    	"[Bb]|" +			// Bold
    	"[Ss][Uu][Pp]|" +	// Super
    	"[Ss][Uu][Bb]|" +	// Sub
    	"[Ff][Oo][Nn][Tt]|" +	// Font
    	"[Ss][Pp][Aa][Nn]|" +	// Span
    	"[Ss][Tt][Rr][Oo][Nn][Gg]|" + // Strong
    	"[Dd][Ii][Vv]|" +	// Div
    	"[Bb][Ll][Oo][Cc][Kk][Qq][Uu][Oo][Tt][Ee]";	// Block Quote
    
    public static String replaceNonStandardHTML(String input) {
    	if (!StringUtils.isEmpty(input)) {
    		// Remove unwanted HTML tags and inline styles (especially ms word)
    		input = removeWordHTML(input);
    		
    		// Replace whitespace entities and remove other character entities
    		input = replaceUnwantedHTML(input);
    		
    		// Keep any literal special tag notation in the text as plain text
    		input = input.replaceAll("&sb:", "&amp;sb:");
    		
    		// Replace wanted HTML tags with special tag notation (so they are preserved), keeping only the color attribute
    		input = input.replaceAll("<(/?)("+allowedTags+")\\b([^>]*?(?= color=))?( color=(?:\"[^\"<>]*\"|'[^'<>]*'|[#\\w]+))?([^>]*?)>", "\\&sb:lt\\;$1$2$4\\&sb:gt\\;");
    		
    		// Remove any remaining HTML tags
    		input = removeHTMLTags(input);
    		
    		// Turn a pair of &nbsp; into "&nbsp; " and a single &nbsp; before text into a plain space
    		input = input.replaceAll("&nbsp;&nbsp;", "&nbsp; ");
    		input = input.replaceAll("&nbsp;([^ ])", " $1");
    		
    		// Replace special tag notation with preserved tags
    		input = input.replaceAll("\\&sb:lt\\;(/?)("+allowedTags+")(.*?)\\&sb:gt\\;", "\\<$1$2$3\\>");
    	}
    	
    	return input;
    }
    
    private static String replaceUnwantedHTML(String input) {
    	// Replace tabs, line feeds and carriage returns with spaces
    	input = input.replaceAll("&#09;|&#10;|&#13;", " ");
    	
    	// Remove nulls and other control character entities
    	input = input.replaceAll("&#[0-2][0-9];", "");
    	
    	return input;
    }
    
	/**
	 * Remove Microsoft Word HTML tags that are often added when copied
	 */
	public static String removeWordHTML(String input) {
		String html = input.replaceAll("<[ovmwxp]:\\w+[^>]*>[\\s\\S]*?</[ovmwxp]:\\w+[^>]*>", "")
				.replaceAll("<style[^>]*>[\\s\\S]*?</style[^>]*>", "")
				.replaceAll("<(meta|link)[^>]*?>", "")
				.replaceAll("<(xml|del|ins)[^>]*?>[\\s\\S]*?</(xml|del|ins)[^>]*?>", "");
		html = html.replaceAll("\n", " ");
		return html;
	}
	
	/**
	 * This method will remove any HTML tag.
	 */
	public static String removeHTMLTags(String value) {
		if (value == null) {
			return null;
		}
		value = value.replaceAll("<[^>]*>", "");
		return value;
	}
	
	public static String removeHTMLTags(String value, boolean removeNonbreakingSpaces) {
		if (value == null) {
			return null;
		}
		if (removeNonbreakingSpaces) {	// true
			value = value.replaceAll("<[^>]*>", "");
			value = value.replaceAll("&nbsp;", " ");
		} else { // false
			value = value.replaceAll("<[^>]*>", "");
		}
		
		return value;
	}
	
	public static final String getStringForLengthCalculation(String value) {
		value = StringUtils.isEmpty(value) ? "" : StringUtils.removeHTMLTags(value).replaceAll("&.+?;", " ");
		return value;
	}
	
	public static final int getLineCount(String html) {
		// Count line breaks and line-starting tags
		String[] lines = html.toLowerCase().split("<p><br>|<p><br/>|<p><br />|<li><br>|<li><br/>|<li><br />|<div><br>|<div><br/>|<div><br />|<p>|<li>|<div>|<br>|<br/>|<br />", -1);
		return lines != null ? lines.length-1 : 0;
	}


	public static String replaceNBSP(String htmlText) {
		return htmlText.replaceAll("&nbsp;", " ");
	}
	
	public static String appendQueryString(String url, String name, String value) {
		StringBuilder urlWithQueryString = new StringBuilder(url);
		if (urlWithQueryString.indexOf("?")>0) {
			urlWithQueryString.append("&");
		} else {
			urlWithQueryString.append("?");
		}
		urlWithQueryString.append(name).append("=").append(value);
		return urlWithQueryString.toString();
	}
	
	/**
	 * Converts &nbsp; runs to tabs and spaces and line break tags to newlines,
	 * then escapes the remaining angle brackets.
	 */
    public static String replaceHTML(String input){
        String result = input.replaceAll("&nbsp;&nbsp;&nbsp;", "\t");
        result = result.replaceAll("&nbsp;", " ");
        result = result.replaceAll("<br />", "\n");
        result = result.replaceAll("<BR>", "\n");
        result = result.replaceAll("<br>", "\n");
        result = result.replaceAll("<br/>", "\n");
        result = result.replaceAll(">", "&gt;");
        result = result.replaceAll("<", "&lt;");
        return result;
    }
}
