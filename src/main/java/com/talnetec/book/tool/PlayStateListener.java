package com.talnetec.book.tool;

/**
 * Player state callback; the state codes are BookPlayer's (-1 not played, 0 preparing, 1 playing,
 * 2 paused, 3 finished, 4 stopped).
 */
public interface PlayStateListener {
    /**
     * Compare the state against the codes above. No enum limits the range.
     */
    void changeState(int state);
}
