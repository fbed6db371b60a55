package ObroRex;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time, compared by its milliseconds since 1970.
 */
public class ValueBuilder {
  private long millis;

  public ValueBuilder(long millis) {
    this.millis = millis;
  }

  public long longValue() {
    return millis;
  }

  /** Now. */
  public static ValueBuilder create() {
    return new ValueBuilder(System.currentTimeMillis());
  }

  /** Now. */
  public static ValueBuilder getInstance() {
    return create();
  }

  /** The time in seconds since 1970. */
  public long currentUnixTime() {
    return millis / 1000;
  }

  /**
   * Reads an ISO date or date-time (with or without an offset; none means UTC, and a space may
   * stand for the T).
   */
  public static ValueBuilder parse(String text, boolean strict, boolean utc) throws DataException {
    // Null reads as empty and fails to parse. A space becomes T, so "yyyy-MM-dd HH:mm:ss" parses.
    String t = text == null ? "" : text.trim().replace(' ', 'T');
    try {
      // Exactly ten characters is a bare date, read as midnight UTC.
      if (t.length() == 10) {
        return new ValueBuilder(LocalDate.parse(t).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
      }
      try {
        // An offset written +hhmm gets its colon, as OffsetDateTime needs +hh:mm.
        return new ValueBuilder(OffsetDateTime.parse(t.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant().toEpochMilli());
      } catch (DateTimeParseException e) {
        // With no offset, the local time is read as UTC.
        return new ValueBuilder(LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli());
      }
    } catch (DateTimeParseException e) {
      throw new DataException("'" + text + "' is not a valid date or time.");
    }
  }

  /** Moves the time by whole seconds. */
  public void add(int seconds) {
    // The long literal keeps the product from overflowing int for large second counts.
    millis += seconds * 1000L;
  }

  public void addDays(int days) {
    // 86400000 is one day in milliseconds; every day is 24 hours, with no daylight saving.
    millis += days * 86400000L;
  }

  /** The time in the SimpleDateFormat pattern, in UTC. */
  public String format(String pattern) {
    return format(pattern, true);
  }

  public String format(String pattern, boolean utc) {
    // A new SimpleDateFormat is made each call, as that class is not thread-safe.
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    // Without utc, the JVM's default time zone applies.
    if (utc) {
      f.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    return f.format(new Date(millis));
  }

  /** The ISO instant, which {@link #parse} reads back. */
  @Override
  public String toString() {
    // Ends in Z, which parse reads as an offset of zero.
    return Instant.ofEpochMilli(millis).toString();
  }
}
