/*
 * Runnable that closes down a Session's writer. It sends two final messages through the writer,
 * shuts the writer down, drops the session's reference to it, and logs a quiet debug message under
 * the session's log tag.
 */
package com.apptimize;

class ShutdownTask implements Runnable {
    final Session session;

    private static final String[] strings = {
            decode(""), decode(""), decode("")
    };

    // strings are stored masked and unmasked once at class load
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    ShutdownTask(final Session session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.writer.send(strings[2]);
        session.writer.send(strings[0]);
        // The sends come first so that they reach the writer before it is shut down.
        session.writer.shutdown();

        // Clearing the field after shutdown leaves the session holding no stopped writer; a second
        // run would find the field null.
        session.writer = null;
        ApptimizeLogger.debugQuiet(Session.logTag, strings[1]);
    }
}
