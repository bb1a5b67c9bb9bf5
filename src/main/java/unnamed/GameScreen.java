/*
 * Base for screens attached to a BattleScene host. It centres a 240x240 drawing area on the screen
 * and turns the host's input source into per-frame action codes and held-key bits, with repeat
 * suppression and an input lock. It also delays soft-key label changes by one showSoftKeys call
 * and counts down a vibration timer. attach must run first, because resetInput and every input and
 * label method go through the host.
 */
package unnamed;

import java.util.Random;

/**
 * Base screen that owns per-screen random state, coordinates, and input.
 */
public abstract class GameScreen implements Drawable, Updatable {
    public BattleScene host;
    private final Random random = new Random(20050216L);
    public int originX;
    public int originY;
    private int pendingLeftLabel;
    private int pendingRightLabel;
    private int shownLeftLabel;
    private int shownRightLabel;
    private int labelDelay;
    public int heldKeys;
    public int keyAction;
    public int pressedKeys;
    private int lastKeys;
    private int repeatCount;
    private int lockFrames;
    public int vibrationTimer;

    public final void attach(BattleScene host) {
        this.host = host;
        // For example, a screen 320 wide gives originX (320 - 240) / 2 = 40; a screen smaller than
        // 240 gives a negative origin.
        originX = (GameCore.getScreenWidth() - 240) / 2;
        originY = (GameCore.getScreenHeight() - 240) / 2;
        vibrationTimer = -1;
        resetInput();
    }

    public final int nextRandom() {
        return random.nextInt();
    }

    public final int randomBelow(int bound) {
        // The remainder of a signed int keeps the sign of the random value, so the result lies
        // strictly between -bound and bound.
        return bound == 0 ? 0 : random.nextInt() % bound;
    }

    public final int randomNonNegative(int bound) {
        // The unsigned shift clears the sign bit, so for a positive bound the result is in [0,
        // bound).
        return bound == 0 ? 0 : (random.nextInt() >>> 1) % bound;
    }

    public void resetSoftKeys() {
        shownLeftLabel = 0;
        shownRightLabel = 0;
        pendingLeftLabel = 0;
        pendingRightLabel = 0;
        labelDelay = 0;
    }

    public final void setSoftKeys(int left, int right) {
        setLeftSoftKey(left);
        setRightSoftKey(right);
    }

    /**
     * A changed label only becomes pending and arms labelDelay; the host is updated by the next
     * showSoftKeys call.
     */
    public final void setLeftSoftKey(int label) {
        if (pendingLeftLabel != label) {
            labelDelay = 1;
            pendingLeftLabel = label;
        }
    }

    public final void setRightSoftKey(int label) {
        if (pendingRightLabel != label) {
            labelDelay = 1;
            pendingRightLabel = label;
        }
    }

    /**
     * The labels are published once when labelDelay drops from 1 to 0, so several label changes in
     * one frame reach the host as a single setStatus call.
     */
    public final void showSoftKeys() {
        if (labelDelay > 0 && --labelDelay == 0) {
            shownLeftLabel = pendingLeftLabel;
            shownRightLabel = pendingRightLabel;
            host.setStatus(Updatable.softKeyLabels[shownLeftLabel], Updatable.softKeyLabels[shownRightLabel]);
        }
    }

    public final void resetInput() {
        host.getInputSource().clear();
        keyAction = -1;
        heldKeys = 0;
        lastKeys = 0;
        pressedKeys = 0;
        repeatCount = 0;
    }

    public final void setLock(int frames) {
        lockFrames = frames;
    }

    /**
     * Call once per frame. keyAction gets the popped key mapped to an action code, for example 5
     * to 16 and 2 to 12, or -1 when nothing is queued. pressedKeys stays 0 while the held keys
     * stay unchanged for fewer than repeatDelay calls. With repeatDelay 3, a new key combination
     * is reported at once, the next two identical frames give 0, and from the third on it is
     * reported every frame.
     */
    public final void readKeys(int repeatDelay) {
        keyAction = host.getInputSource().pop();
        heldKeys = host.getInputSource().getHeldKeys();
        if (keyAction != -1) {
            if (keyAction == 5) {
                keyAction = 16;
            } else if (keyAction == 2) {
                keyAction = 12;
            } else if (keyAction == 8) {
                keyAction = 15;
            } else if (keyAction == 4) {
                keyAction = 13;
            } else if (keyAction == 6) {
                keyAction = 14;
            } else if (keyAction == -1) {
                keyAction = 17;
            } else if (keyAction == -1) {
                keyAction = 18;
            }
        }
        // Soft-key actions are discarded while a label change is still pending, so a press cannot
        // act on a label that is not yet shown.
        if ((keyAction == 17 || keyAction == 18) && labelDelay > 0) {
            keyAction = -1;
        }
        // Each held-key bit from the input source is moved to a higher bit, for example 32 becomes
        // 65536, so screens test only the remapped values.
        if ((heldKeys & 32) != 0) {
            heldKeys &= ~32;
            heldKeys |= 65536;
        }
        if ((heldKeys & 4) != 0) {
            heldKeys &= ~4;
            heldKeys |= 4096;
        }
        if ((heldKeys & 256) != 0) {
            heldKeys &= ~256;
            heldKeys |= 32768;
        }
        if ((heldKeys & 16) != 0) {
            heldKeys &= ~16;
            heldKeys |= 8192;
        }
        if ((heldKeys & 64) != 0) {
            heldKeys &= ~64;
            heldKeys |= 16384;
        }
        if ((heldKeys & 0) != 0) {
            heldKeys &= ~0;
            heldKeys |= 131072;
        }
        if ((heldKeys & 0) != 0) {
            heldKeys &= ~0;
            heldKeys |= 262144;
        }
        pressedKeys = heldKeys;
        if (pressedKeys == lastKeys) {
            repeatCount++;
            if (repeatCount < repeatDelay)
                pressedKeys = 0;
        } else {
            repeatCount = 0;
        }
        lastKeys = heldKeys;
        // While a lock is set, each call uses up one frame and throws away all queued and held
        // input.
        if (lockFrames > 0) {
            lockFrames--;
            resetInput();
        }
    }

    /**
     * A timer of -1 means idle. It counts down each call, and when it reaches 0 vibration is
     * switched off and the timer goes back to -1.
     */
    public final void tickVibration() {
        if (vibrationTimer >= 0) {
            if (vibrationTimer == 0)
                SoundPlayer.setVibration(false);
            vibrationTimer--;
        }
    }

    /**
     * Flag 8 anchors x at the right edge and flag 1 at the centre. For example, x 100, size 40 and
     * flag 1 give 80. When both flags are set, both shifts apply.
     */
    public static final int alignX(int x, int size, int flags) {
        if ((flags & 8) != 0)
            x -= size;
        if ((flags & 1) != 0)
            x -= size / 2;
        return x;
    }

    /**
     * Flag 32 anchors y at the bottom and flag 2 at the centre; both shifts apply when both flags
     * are set.
     */
    public static final int alignY(int y, int size, int flags) {
        if ((flags & 32) != 0)
            y -= size;
        if ((flags & 2) != 0)
            y -= size / 2;
        return y;
    }

    public static final void requestGc() {
        System.gc();
    }
}
