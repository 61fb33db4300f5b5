/*
 * Routes log calls at five levels through a filter and up to three outputs: the console logger, an
 * optional registered monitor, and android.util.Log. Each public level method only fixes the level
 * and two flags, forced and quiet, and hands off to logMessage or logMessageWithThrowable. Those
 * check DebugFlags.debugEnabled first, then write to the console, then apply the minimum level,
 * then offer the message to the monitor, and finally call Log with a per-level prefix from the
 * strings table. The static initializer fills that table and the shared state before any call can
 * run; setMinLevel and setLogMonitor change that state for all later calls.
 */
package com.apptimize;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public class ApptimizeLogger
{
  /**
   * Twelve entries: logMessage uses 0 to 4 as level prefixes and 5 as the forced tag;
   * logMessageWithThrowable uses 6 to 9 and 11 as prefixes and 10 as the forced tag.
   */
  private static final String[] strings;
  // Decodes the XOR-masked string table, then sets up the default logging state
  static
  {
    final String[] decoded = new String[12];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int nextStep = -1;
    // Each pass of this loop decodes one entry, stores it and picks the next step, until step 10
    // ends the block.
    decodeLoop:
    while (true)
    {
      int step = nextStep;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int end = length;
      char[] buffer = chars;
      int skipDecode;
      // A one-char entry starts decoding at once, while a longer one first goes through the end
      // check below, which routes it back here until every char is done.
      if (length == 1)
      {
        skipDecode = 0;
      }
      else
      {
        skipDecode = 1;
      }
      while (true)
      {
        if (skipDecode == 0)
        {
          char[] current = buffer;
          int offset = position;
          while (true)
          {
            char ch = current[offset];
            int key;
            // The key cycles with period five over the char position, so position 7 gives 7 % 5 =
            // 2 and key 21.
            switch (position % 5)
            {
              case 0:  key = 100; break;
              case 1:  key = 69; break;
              case 2:  key = 21; break;
              case 3:  key = 59; break;
              default: key = 44; break;
            }
            current[offset] = ((char)(ch ^ key));
            position++;
            // Leaves after one char so the end check runs again before the next char is decoded.
            if (end != 0)
            {
              break;
            }
            current = buffer;
            offset = end;
          }
          skipDecode = 1;
          continue;
        }
        // Only once every char has been XORed in place is the buffer turned into an interned
        // String.
        if (end <= position)
        {
          String value = new String(buffer).intern();
          switch (step)
          {
            // Step k stores into index k + 1 and queues step k + 1; the first pass, with step -1,
            // takes the default branch and fills index 0.
            case 0:  target[index] = value; target = decoded; index = 2; encoded = ""; nextStep = 1; continue decodeLoop;
            case 1:  target[index] = value; target = decoded; index = 3; encoded = ""; nextStep = 2; continue decodeLoop;
            case 2:  target[index] = value; target = decoded; index = 4; encoded = ""; nextStep = 3; continue decodeLoop;
            case 3:  target[index] = value; target = decoded; index = 5; encoded = ""; nextStep = 4; continue decodeLoop;
            case 4:  target[index] = value; target = decoded; index = 6; encoded = ""; nextStep = 5; continue decodeLoop;
            case 5:  target[index] = value; target = decoded; index = 7; encoded = ""; nextStep = 6; continue decodeLoop;
            case 6:  target[index] = value; target = decoded; index = 8; encoded = ""; nextStep = 7; continue decodeLoop;
            case 7:  target[index] = value; target = decoded; index = 9; encoded = ""; nextStep = 8; continue decodeLoop;
            case 8:  target[index] = value; target = decoded; index = 10; encoded = ""; nextStep = 9; continue decodeLoop;
            case 9:  target[index] = value; target = decoded; index = 11; encoded = ""; nextStep = 10; continue decodeLoop;
            // The last entry, index 11, is stored, and only then are the table and the three
            // logging fields published.
            case 10:
              target[index] = value;
              strings = decoded;
              minLevel = ApptimizeOptions.LogLevel.VERBOSE;
              logMonitor = new AtomicReference<>(null);
              monitorHandlesLog = false;
              break decodeLoop;
            default: target[index] = value; target = decoded; index = 1; encoded = ""; nextStep = 0; continue decodeLoop;
          }
        }
        skipDecode = 0;
      }
    }
  }

  /**
   * These fields are assigned inside the static block above, so they carry no initializers; an
   * initializer here would run after that block and overwrite its values.
   */
  private static ApptimizeOptions.LogLevel minLevel;
  private static AtomicReference<Apptimize.LogMonitor> logMonitor;
  private static boolean monitorHandlesLog;

  /**
   * Callers must pass a non-null level, because the filters call minLevel.ordinal() whenever
   * debugging is disabled.
   */
  public static void setMinLevel(final ApptimizeOptions.LogLevel minLevel)
  {
    ApptimizeLogger.minLevel = minLevel;
  }

  /**
   * The monitor is stored first and the flag second; the flag can only be true while a monitor is
   * set, so clearing the monitor also clears it.
   */
  public static void setLogMonitor(final Apptimize.LogMonitor monitor, final boolean handlesLog)
  {
    logMonitor.set(monitor);
    monitorHandlesLog = (handlesLog && monitor != null);
  }

  /**
   * Rebuilds the whole cause chain as plain Throwables that keep each message but only the top
   * stack frame. For example, an exception with 40 frames whose cause has 12 becomes two
   * Throwables with one frame each. The original exception class is not kept.
   */
  private static Throwable trimThrowable(final Throwable t)
  {
    if (t == null)
    {
      return null;
    }

    // Recursion ends at a null cause, so the depth equals the length of the chain.
    final Throwable trimmedFromCause = trimThrowable(t.getCause());
    final Throwable trimmedThrowable = new Throwable(t.getMessage(), trimmedFromCause);

    // Copy the stack trace of the original Throwable but only its top frame
    if (t.getStackTrace().length == 0)
    {
      trimmedThrowable.setStackTrace(new StackTraceElement[0]);
    }
    else
    {
      trimmedThrowable.setStackTrace(new StackTraceElement[] { t.getStackTrace()[0] });
    }

    return trimmedThrowable;
  }

  public static String stackTraceOf(Throwable t)
  {
    // Delegates to the Android helper, which returns an empty string for a null throwable.
    return Log.getStackTraceString(t);
  }

  /**
   * Plain variants are dropped entirely when debugging is disabled.
   */
  public static void debug(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg);
  }

  public static void debug(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg, t);
  }

  public static void error(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.ERROR, false, false, tag, msg);
  }

  public static void error(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, tag, msg, t);
  }

  public static void info(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg);
  }

  public static void info(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg, t);
  }

  public static void verbose(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, msg);
  }

  public static void warning(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg);
  }

  public static void warning(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg, t);
  }

  /**
   * Forced variants still log when debugging is disabled, but with the tag replaced by a fixed
   * table entry.
   */
  public static void debugForced(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, msg);
  }

  public static void errorForced(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg);
  }

  public static void errorForced(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg, t);
  }

  public static void infoForced(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg);
  }

  public static void infoForced(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg, t);
  }

  public static void verboseForced(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, msg);
  }

  public static void warningForced(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg);
  }

  public static void warningForced(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg, t);
  }

  /**
   * Quiet variants skip the console logger but still reach the monitor and Log.
   */
  public static void debugQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg);
  }

  public static void debugQuiet(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg, t);
  }

  public static void errorQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg);
  }

  public static void errorQuiet(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg, t);
  }

  public static void infoQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg);
  }

  public static void infoQuiet(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg, t);
  }

  public static void warningQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg);
  }

  public static void warningQuiet(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg, t);
  }

  /**
   * Combines both flags: the message survives disabled debugging but never goes to the console.
   */
  public static void debugForcedQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, msg);
  }

  public static void errorForcedQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg);
  }

  public static void errorForcedQuiet(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg, t);
  }

  public static void infoForcedQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.INFO, true, true, tag, msg);
  }

  public static void verboseForcedQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, msg);
  }

  public static void warningForcedQuiet(String tag, String msg)
  {
    logMessage(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg);
  }

  public static void warningForcedQuiet(String tag, String msg, Throwable t)
  {
    logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg, t);
  }

  private static boolean dispatchToMonitor(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable t)
  {
    // Reads the monitor once, so a concurrent setLogMonitor cannot swap it between the null check
    // and the call.
    Apptimize.LogMonitor monitor = logMonitor.get();
    if (monitor == null)
    {
      return false;
    }

    monitor.log(level, tag, msg, t);

    // True means the monitor consumed the message and the Log call must be skipped.
    return monitorHandlesLog;
  }

  private static void logMessage(ApptimizeOptions.LogLevel level, boolean forced, boolean quiet, String tag, String msg)
  {
    if (!DebugFlags.debugEnabled)
    {
      if (!forced)
      {
        return;
      }
      else
      {
        // Only here, in the forced path with debugging off, is the caller's tag replaced.
        tag = strings[5];
      }
    }

    if (!quiet)
    {
      // The console write happens before the level filter, so messages below minLevel still reach
      // the console unless quiet is set.
      ConsoleLogger.log(level.getTag(), tag, msg, null);
    }

    // The minimum level applies only while debugging is disabled; a level whose ordinal is lower
    // than minLevel's is dropped.
    if (!DebugFlags.debugEnabled && minLevel.ordinal() > level.ordinal())
    {
      return;
    }

    if (dispatchToMonitor(level, tag, msg, null))
    {
      return;
    }

    // Each level gets its own prefix from the table; a level outside these five cases is not
    // written to Log.
    switch (level)
    {
      case VERBOSE:
      {
        Log.v(tag, strings[3] + msg);
      }
      break;
      case DEBUG:
      {
        Log.d(tag, strings[0] + msg);
      }
      break;
      case INFO:
      {
        Log.i(tag, strings[4] + msg);
      }
      break;
      case WARNING:
      {
        Log.w(tag, strings[2] + msg);
      }
      break;
      case ERROR:
      {
        Log.e(tag, strings[1] + msg);
      }
      break;
    }
  }

  private static void logMessageWithThrowable(ApptimizeOptions.LogLevel level, boolean forced, boolean quiet, String tag, String msg, Throwable t)
  {
    if (!DebugFlags.debugEnabled)
    {
      if (!forced)
      {
        return;
      }
      else
      {
        tag = strings[10];
      }
    }

    // The trimmed copy replaces t for every later step, so the console, the monitor and Log all
    // receive it.
    if (ApptimizeCore.hasPendingCalls() && !DebugFlags.debugEnabled)
    {
      t = trimThrowable(t);
    }

    if (!quiet)
    {
      ConsoleLogger.log(level.getTag(), tag, msg, t);
    }

    if (!DebugFlags.debugEnabled && minLevel.ordinal() > level.ordinal())
    {
      return;
    }

    if (dispatchToMonitor(level, tag, msg, t))
    {
      return;
    }

    // Uses a second set of prefixes, separate from those in logMessage, so throwable messages can
    // be told apart.
    switch (level)
    {
      case VERBOSE:
      {
        Log.v(tag, strings[7] + msg, t);
      }
      break;
      case DEBUG:
      {
        Log.d(tag, strings[9] + msg, t);
      }
      break;
      case INFO:
      {
        Log.i(tag, strings[11] + msg, t);
      }
      break;
      case WARNING:
      {
        Log.w(tag, strings[6] + msg, t);
      }
      break;
      case ERROR:
      {
        Log.e(tag, strings[8] + msg, t);
      }
      break;
    }
  }
}
