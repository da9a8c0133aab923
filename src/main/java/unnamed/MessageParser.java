package unnamed;

import java.util.Vector;

/**
 * Splits one chat display line into label runs: plain text becomes a Label, the link markup the
 * chat sends, <a href="URL">text</a> or <a href="URL"/>, becomes a LinkItem.
 */
final class MessageParser {

	private static final String OPEN = "<a href=\"";

	private MessageParser() {
	}

	public static Vector parse(String line) {
		Vector runs = new Vector();
		int pos = 0;
		while (pos < line.length()) {
			int start = line.indexOf(OPEN, pos);
			// The URL ends at the first quote after the opening markup.
			int urlEnd = start < 0 ? -1 : line.indexOf('"', start + OPEN.length());
			LinkItem link = null;
			int end = -1;
			if (urlEnd >= 0) {
				String url = line.substring(start + OPEN.length(), urlEnd);
				if (line.startsWith("/>", urlEnd + 1)) {
					link = new LinkItem(url);
					// urlEnd + 3 skips the quote and "/>".
					end = urlEnd + 3;
				} else if (line.startsWith(">", urlEnd + 1)) {
					int close = line.indexOf("</a>", urlEnd + 2);
					if (close >= 0) {
						link = new LinkItem(url);
						// The link text lies between '>' and "</a>". The end index skips the four
						// characters of "</a>".
						link.setLabel(line.substring(urlEnd + 2, close));
						end = close + 4;
					}
				}
			}
			// Text that is not a complete link stays plain.
			if (link == null) {
				// Everything from pos to the end becomes one plain Label, including any text after
				// the last link.
				runs.addElement(new Label(line.substring(pos)));
				break;
			}
			if (start > pos) {
				runs.addElement(new Label(line.substring(pos, start)));
			}
			runs.addElement(link);
			pos = end;
		}
		// An empty line gives one empty Label, so the result is never empty.
		if (runs.isEmpty()) {
			runs.addElement(new Label(line));
		}
		return runs;
	}
}
