/*
 * Applies an offline or online switch requested by an OfflineSwitchTask. A static block fills a
 * three-entry string table at class load. run uses one entry as the key for the disabled check,
 * and the other two as the log lines for going offline and for coming back online. Unless the SDK
 * is disabled, run logs the change. It then sets the flag on the connection manager when one
 * exists, or else on the static Apptimize.offline field. Last, it passes the flag to the dashboard
 * client when both an instance and a client exist.
 */
package com.apptimize;

class OfflineModeTask extends BaseRunnable {
    /**
     * Entry 0 is the online log line, entry 1 is the key for the disabled check, and entry 2 is
     * the offline log line.
     */
    private static final String[] strings;
    final OfflineSwitchTask offlineSwitchTask;

    // XOR-decodes the string constants
    static {
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // Slots fill in order 0, 1, 2: step -1 writes slot 0 and moves to step 0, step 0 writes
        // slot 1 and moves to step 1, and step 1 writes slot 2 and publishes the table.
        int step = -1;
        outer:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // A one-char input starts with the transform; longer inputs start at the completion
            // check, which sends them to the transform while chars remain.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // The key is picked by pos % 5, so the key pattern repeats every five
                        // chars.
                        switch (pos % 5) {
                            case 0:
                                key = 30;
                                break;
                            case 1:
                                key = 110;
                                break;
                            case 2:
                                key = 74;
                                break;
                            case 3:
                                key = 13;
                                break;
                            default:
                                key = 62;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        // Whenever the array is non-empty, the loop exits after a single char and
                        // returns to the completion check.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            // strings is assigned only after all three slots hold values, so the
                            // static field never holds a partly filled table.
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    OfflineModeTask(OfflineSwitchTask offlineSwitchTask) {
        this.offlineSwitchTask = offlineSwitchTask;
    }

    @Override
    public void run() {
        // strings[1] is the key for the disabled check; when the SDK is disabled, nothing is
        // logged and no flag changes.
        if (!Apptimize.isDisabled(strings[1])) {
            if (this.offlineSwitchTask.offline) {
                ApptimizeLogger.infoForced(Apptimize.TAG, strings[2]);
            } else {
                ApptimizeLogger.infoForced(Apptimize.TAG, strings[0]);
            }
            // When there is no connection manager yet, the choice is stored in the static
            // Apptimize.offline field instead.
            if (Apptimize.connectionManager != null) {
                Apptimize.connectionManager.setOffline(this.offlineSwitchTask.offline);
            } else {
                Apptimize.offline = this.offlineSwitchTask.offline;
            }
            // Either the instance or its dashboard client may be absent, and a null in either case
            // skips the dashboard update.
            if (Apptimize.instance != null) {
                DashboardClient dashboardClient = Apptimize.instance.getDashboardClient();
                if (dashboardClient != null) {
                    dashboardClient.setOffline(this.offlineSwitchTask.offline);
                }
            }
        }
    }
}
