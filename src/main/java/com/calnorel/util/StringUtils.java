/*
 * Static text helpers for display and input: case conversion, truncation, trimming, email checks,
 * random tokens, size labels for content nodes, ordinal suffixes, and cleanup of HTML and price
 * strings. The methods keep no state, and setTextFromHtml chains HtmlSpanner rendering with
 * trimTrailingWhitespace.
 */
package com.calnorel.util;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.storage.FolderContentNode;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class StringUtils {

	public static final String NEW_LINE = System.getProperty("line.separator");
	/**
	 * Alphabet for getRandomString: 10 digits and 26 lowercase letters, so each generated
	 * character is one of 36.
	 */
	private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";


	public static boolean isNullOrEmpty(final CharSequence s){
		return (s==null)||(s.length()==0);
	}

	public static final String ELLIPSIS = "…";
	public static final String EMPTY_STRING = "";

	public static CharSequence truncateSpan(CharSequence truncatedSpan) {
		// Text longer than 40 characters keeps its first 37 plus the ellipsis, so a 41-character
		// input comes back as 38 characters.
		if (truncatedSpan.length() > 40) {
			return (truncatedSpan.subSequence(0,37).toString() + ELLIPSIS);
		}
		return truncatedSpan;
	}

	public static String titleCase(String input) {
		StringBuilder titleCase = new StringBuilder();
		// Splitting on whitespace runs collapses spacing, so "hELLO   wORLD" becomes "Hello
		// World"; a leading space yields an empty first word, which adds nothing.
		String[] words = input.split("\\s+");
		for (String word : words) {
			if (titleCase.length() > 0) {
				titleCase.append(' ');
			}
			if (word.length() > 0) {
				titleCase.append(Character.toUpperCase(word.charAt(0)));
			}
			if (word.length() > 1) {
				titleCase.append(word.substring(1).toLowerCase(Locale.ENGLISH));
			}
		}
		return titleCase.toString();
	}

	public static String titleCaseSkipAlphNum(String input) {
		StringBuilder titleCase = new StringBuilder();
		String[] words = input.split("\\s+");
		for (String word : words) {
			// Words holding both a digit and an uppercase letter keep their case and are appended
			// after a space even in first position, so "AB12 test" gives " AB12 Test".
			if (!isInValid(word)) {
				if (titleCase.length() > 0) {
					titleCase.append(' ');
				}
				if (word.length() > 0) {
					titleCase.append(Character.toUpperCase(word.charAt(0)));
				}
				if (word.length() > 1) {
					titleCase.append(word.substring(1).toLowerCase(Locale.ENGLISH));
				}
			} else {
				titleCase.append(" " + word);
			}
		}
		return titleCase.toString();
	}

	private static boolean isInValid(String word) {
		return word.matches(".*[0-9].*") && word.matches(".*[A-Z].*");
	}


	public static boolean isEmailValid(String email) {
		// matches() needs the whole string to fit, ending in a dot and a final part of 2 to 64
		// letters.
		Pattern check = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}");
		Matcher matcher = check.matcher(email);
		return matcher.matches();
	}


	public static String titleCaseDelims(String input) {

		// Uppercase any first character, then lowercase the rest.
		StringBuilder titleCase = new StringBuilder();
		boolean upperNext = true;
		for (char c : input.toCharArray()) {
			char next = (upperNext ? Character.toUpperCase(c) : Character.toLowerCase(c));
			titleCase.append(next);
			// Space, apostrophe, hyphen and slash start a new word, so "o'neil-smith/jr" becomes
			// "O'Neil-Smith/Jr".
			upperNext = (" '-/".indexOf(next) >= 0);
		}
		return titleCase.toString();
	}


	public static String capitalizedString(String input) {
		if (input == null) {
			return null;
		}
		boolean toUpper = true;

		StringBuilder titleCase = new StringBuilder(input.length());
		for (char c : input.toCharArray()) {
			titleCase.append(toUpper ? Character.toUpperCase(c) : Character.toLowerCase(c));
			// Any non-letter, digits included, capitalizes the next character, so "mc2donald"
			// becomes "Mc2Donald".
			toUpper = ! Character.isLetter(c);
		}
		return titleCase.toString();
	}

	/**
	 * Trims trailing whitespace, as defined by {@link Character#isWhitespace(char)}.
	 *
	 * @param text text to trim; null gives an empty string
	 * @return text without trailing space.
	 * @see Character#isWhitespace(char)
	 */
	public static CharSequence trimTrailingWhitespace(CharSequence text) {

		if(text == null)
			return EMPTY_STRING;
		int i = text.length();

		// Decrementing before the test starts i at the last index; empty or all-whitespace text
		// ends with i at -1 and returns an empty subsequence.
		do {
			i--;
		} while(i >= 0 && Character.isWhitespace(text.charAt(i)));

		return text.subSequence(0, i+1);
	}





	public static boolean isEmpty( String value ) {
		// Unlike isNullOrEmpty, whitespace-only text counts as empty here.
		return value == null || value.trim().isEmpty();
	}

	public static String getRandomString(int length) {
		Random random = new SecureRandom();
		StringBuilder randomSessionId = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			randomSessionId.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
		}
		return randomSessionId.toString();
	}

	public static String getSizeString(ContentNode node) {

		// A stored positive size wins; otherwise the label falls back to the node's type, with
		// zero counts for decks and folders.
		if (node.getSizeUnits() != null && node.getSize() != null && node.getSize() > 0) {
			// size units by declaration order: cards, pages, kilobytes, then other item counts
			switch (node.getSizeUnits().ordinal()) {
				case 0:
					return "Cards: " + node.getSize();

				case 1:
					return "Pages: " + node.getSize();

				case 2:
					return "KB: " + node.getSize();

				default:
					return "Items: " + node.getSize();
			}
		}

		if (node instanceof DocumentBase) {
			DocumentBase doc = (DocumentBase) node;

			if (doc.getType() == DocumentBase.DOC_TYPE.DECK) {
				return "Cards: 0";
			}

			if (doc.getSubType() != null) {
				switch (doc.getSubType()) {
					case DOC:
						return "Document";
					case PDF:
						return "PDF";
					case PPT:
						return "Presentation";
					case XLS:
						return "Spreadsheet";
					case AUDIO:
						return "Audio";
					case VIDEO:
						return "Video";
					case PIC:
						return "Picture";
					case CODE:
						return "Code";
					default:
						return "File";

				}
			} else {
				return "File";
			}

		}

		if (node instanceof FolderContentNode) {
			return "Items: 0";
		}

		return "File";
	}



	public static String ordinalAbbrev( int n ) {

		// Numbers whose last two digits are 11 to 19 switch on 0 and get "th": 112 gives "th",
		// while 22 switches on 2 and gives "nd".
		switch (!(((n % 100) / 10) == 1) ? n % 10 : 0) {
			case 1:  return "st";
			case 2:  return "nd";
			case 3:  return "rd";
		}

		return "th";
	}


	public static String removeLineBreaks( String value ) {
		return value.replaceAll("\n"," ").replaceAll("<br>"," ").replaceAll("<br/>"," ").replaceAll("<br />"," ");
	}
	public static String removeHTMLTags( String value ) {
		// Drops everything from each '<' to the next '>', leaving entities such as &nbsp;
		// untouched.
		return value.replaceAll("<[^>]*>", "");
	}

	public static String replaceNBSP( String value ) {
		return value.replaceAll("&nbsp;"," ");
	}

	public static CharSequence setTextFromHtml(String text) {

		// Null or empty text returns an empty string without running the spanner.
		if (!isNullOrEmpty(text)) {
			HtmlSpanner spanner = new HtmlSpanner();
			CharSequence spanned = spanner.fromHtml(text);
			CharSequence trimmed = StringUtils.trimTrailingWhitespace(spanned);
			return trimmed;
		} else {
			return "";
		}
	}

	public static String filterZeroCents(float value) {
		// String.valueOf(3.0f) is "3.0", which becomes "3"; 3.5f stays "3.5".
		return filterZeroCents(String.valueOf(value));
	}

	public static String filterZeroCents(String value) {
		if (value == null) {
			return null;
		}
		if (value.endsWith(".0")) {
			return value.replace(".0", "");
		} else if (value.endsWith(".00")) {
			return value.replace(".00", "");
		} else if (value.startsWith("US") && value.endsWith(",00")) {
			return value.replace("US", "").replace(",00", "");
		} else if (value.endsWith(",00")) {
			return value.replace(",00", "");
		} else if (value.endsWith(",00\u00A0$US")) {
			return "$" + value.replace(",00\u00A0$US", "");
		} else if (value.endsWith("$US")) {
			return "$" + value.replace("$US", "");
		} else if (value.startsWith("US")) {
			return value.replace("US", "");
		}
		return value;
	}

	public static String filterDollarSign(String value) {
		if (value == null) {
			return null;
		}
		if (value.startsWith("$")) {
			// Removes every dollar sign, not only the leading one.
			value = value.replace("$" , "");
		}
		return value;
	}

	public static String stripNonNumeric(String value) {
		// Keeps digits, dots and commas, so "$1,234.50" becomes "1,234.50".
		return value == null ? null : value.replaceAll("[^\\d.,]", "");
	}

}
