package unnamed;

/**
 * Display form of a chat text run. Message rows are single-line labels, so line breaks and
 * other control characters are shown as spaces.
 */
final class MessageFormatter {

	private MessageFormatter() {
	}

	public static String format(String text) {
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters below U+0020, such as \n and \t, each become one space, so the length
			// does not change: "a\nb" gives "a b".
			out.append(c < ' ' ? ' ' : c);
		}
		return out.toString();
	}
}
