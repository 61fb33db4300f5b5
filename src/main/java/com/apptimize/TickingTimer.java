package com.apptimize;

/**
 * Counts down one tick per call of a hooked method (TimerTickHandler) and expires at zero.
 */
class TickingTimer {
    private boolean ticked;
    private long remaining;
    private boolean expired;

    TickingTimer(long ticks) {
        this.remaining = ticks;
    }

    static void setTicked(TickingTimer timer, boolean ticked) {
        timer.ticked = ticked;
    }

    // Takes one tick off (unless peek) and gives the ticks left.
    static long countDown(TickingTimer timer, boolean peek) {
        if (!peek && timer.remaining > 0) {
            timer.remaining--;
        }
        return timer.remaining;
    }

    void onExpired() {
        expired = true;
    }

    boolean isExpired() {
        return expired;
    }
}
