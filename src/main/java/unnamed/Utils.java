/*
 * Static helpers for arithmetic, random values, sorting, date, time and duration text, template
 * filling and version comparison. All random values come from one shared Random instance.
 */
package unnamed;

import java.util.Random;

public final class Utils {
  private static final Random random = new Random();
  private static char[] charset = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

  /**
   * Returns half of the absolute difference between the two values.
   */
  public static int halfDistance(int outer, int inner) {
    // For example (10, 3) gives 7 >> 1 = 3.
    return Math.abs(outer - inner) >> 1;
  }

  /** Orders strings ignoring case; null comes first. */
  public static final Comparator textComparator = new Comparator() {
    public int compare(Object a, Object b) {
      if (a == null || b == null) {
        return a == null ? (b == null ? 0 : -1) : 1;
      }
      return ((String) a).toLowerCase().compareTo(((String) b).toLowerCase());
    }
  };

  /** A random number from 0 to max, both included. */
  public static int randomInt(int max) {
    // max must be at least 0, since nextInt throws for a bound of zero or less.
    return random.nextInt(max + 1);
  }

  /** Sorts in place, keeping the order of equal elements (insertion sort). */
  public static void sort(Object[] a, Comparator c) {
    for (int i = 1; i < a.length; i++) {
      Object o = a[i];
      int j = i - 1;
      // The strict > 0 stops at equal elements, which is what keeps their order.
      while (j >= 0 && c.compare(a[j], o) > 0) {
        a[j + 1] = a[j];
        j--;
      }
      a[j + 1] = o;
    }
  }

  /** The date as dd.mm.yyyy in the phone's time zone. */
  public static String formatDate(long ms) {
    java.util.Calendar cal = java.util.Calendar.getInstance();
    cal.setTime(new java.util.Date(ms));
    int d = cal.get(java.util.Calendar.DAY_OF_MONTH);
    int m = cal.get(java.util.Calendar.MONTH) + 1;
    return (d < 10 ? "0" : "") + d + (m < 10 ? ".0" : ".") + m + "." + cal.get(java.util.Calendar.YEAR);
  }

  // * units with zero value are not shown
  public static String formatDuration(long time) {
    // For 3725000 ms: 3725 s, 62 min and 1 hour, leaving 5 s and 2 min, so the result is "1h2m5s";
    // under one second gives an empty string.
    long sec = time / 1000;
    long min = sec / 60;
    int hour = (int) (min / 60);
    sec -= min * 60;
    min -= hour * 60;
    String h = (hour == 0) ? "" : hour + "h";
    String m = (min == 0) ? "" : min + "m";
    String s = (sec == 0) ? "" : sec + "s";
    return h + m + s;
  }

  /** A chat time stamp: the local time of day of time (ms) as "HH:MM". */
  public static String formatTime(long time) {
    java.util.Calendar c = java.util.Calendar.getInstance();
    c.setTime(new java.util.Date(time));
    int h = c.get(java.util.Calendar.HOUR_OF_DAY);
    int m = c.get(java.util.Calendar.MINUTE);
    return (h < 10 ? "0" : "") + h + (m < 10 ? ":0" : ":") + m;
  }

  public static long clampDelay(long ms) {
    // Caps the delay at 300000 ms; smaller and negative values pass through unchanged.
    return (ms > 300000) ? 300000 : ms;
  }

  // 1, 2, 4, 8
  public static int powerOfTwo(int pow) {
    // A pow of 0 or below gives 1; pow 3 shifts three times to reach 8.
    int out = 1;
    while (pow > 0) {
      out <<= 1;
      pow--;
    }
    return out;
  }

  /**
   * Builds a five-character code from randomly chosen charset entries.
   */
  public static String randomCode() {
    char[] chars = new char[5];
    for (int i = 0; i < chars.length; i++) {
      chars[i] = charset[random.nextInt(71)];
    }
    return new String(chars);
  }

  /**
   * The template is looked up with Strings.get first; then values[i] replaces only the first
   * "%(i+1)%" marker, so values[0] fills "%1%", and markers that are not found are skipped.
   */
  public static String formatTemplate(String template, String[] values) {
    StringBuffer buf = new StringBuffer();
    buf.append(Strings.get(template));

    for (int i = 0; i < values.length; i++) {
      String value = values[i];
      String nx = "%" + (i + 1) + "%";
      int n = buf.toString().indexOf(nx);
      if (n != -1) {
        buf.delete(n, n + nx.length());
        buf.insert(n, value);
      }
    }
    return buf.toString();
  }

  /**
   * Newton iteration for the floor of the square root: for 10 the guesses go 10, 5, 3, 3, stopping
   * once a guess no longer falls and returning 3; negative n throws NumberFormatException.
   */
  public static int isqrt(int n) {
    if (n < 0) {
      throw new NumberFormatException();
    }
    if (n == 0) {
      return n;
    }
    int next = n;
    int previous;
    do {
      previous = next;
      next = (next + (n / next)) / 2;
    } while (previous > next);
    return previous;
  }

  /**
   * Returns the index-th dot-separated number, so index 1 of "1.12.3" is 12; a missing or
   * non-numeric part gives 0.
   */
  private static int versionPart(int index, String verString) {
    int startIndex = 0;
    for (int i = 0; i < index; i++) {
      for (; startIndex < verString.length(); startIndex++) {
        if (verString.charAt(startIndex) == '.') {
          startIndex++;
          break;
        }
      }
    }
    int end = startIndex;
    while (end < verString.length() && verString.charAt(end) != '.') {
      end++;
    }
    int ver = 0;
    try {
      ver = Integer.parseInt(verString.substring(startIndex, end));
    } catch (NumberFormatException e) {

    }
    return ver;
  }

  /**
   * Compares the first three parts in turn and returns 1 when ver2 is higher, -1 when ver1 is
   * higher and 0 when all three match; ("1.2", "1.10") gives 1 because 10 exceeds 2.
   */
  public static int compareVersions(String ver1, String ver2) {
    int answer;
    int t1 = versionPart(0, ver2);
    int t2 = versionPart(0, ver1);
    answer = t1 - t2;
    if (answer < 0) return -1;
    if (answer > 0) return 1;
    answer = versionPart(1, ver2) - versionPart(1, ver1);
    if (answer < 0) return -1;
    if (answer > 0) return 1;
    answer = versionPart(2, ver2) - versionPart(2, ver1);
    if (answer < 0) return -1;
    if (answer > 0) return 1;
    return 0;
  }
}
