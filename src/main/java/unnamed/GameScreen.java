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
    private int pendingRow;
    private int pendingCol;
    private int currentRow;
    private int currentCol;
    private int moveDelay;
    public int heldKeys;
    public int keyCode;
    public int pressedKeys;
    private int lastKeys;
    private int repeatCount;
    private int lockFrames;
    public int cooldown;

    public final void attach(BattleScene host) {
        this.host = host;
        originX = (GameCore.getScreenWidth() - 240) / 2;
        originY = (GameCore.getScreenHeight() - 240) / 2;
        cooldown = -1;
        resetInput();
    }

    public final int nextRandom() {
        return random.nextInt();
    }

    public final int randomBelow(int bound) {
        return bound == 0 ? 0 : random.nextInt() % bound;
    }

    public final int randomNonNegative(int bound) {
        return bound == 0 ? 0 : (random.nextInt() >>> 1) % bound;
    }

    public void reset() {
        currentRow = 0;
        currentCol = 0;
        pendingRow = 0;
        pendingCol = 0;
        moveDelay = 0;
    }

    public final void setPosition(int row, int col) {
        setRow(row);
        setCol(col);
    }

    public final void setRow(int row) {
        if (pendingRow != row) {
            moveDelay = 1;
            pendingRow = row;
        }
    }

    public final void setCol(int col) {
        if (pendingCol != col) {
            moveDelay = 1;
            pendingCol = col;
        }
    }

    public final void stepMove() {
        if (moveDelay > 0 && --moveDelay == 0) {
            currentRow = pendingRow;
            currentCol = pendingCol;
            host.setStatus(Updatable.positions[currentRow], Updatable.positions[currentCol]);
        }
    }

    public final void resetInput() {
        host.getDisplayHandler().clear();
        keyCode = -1;
        heldKeys = 0;
        lastKeys = 0;
        pressedKeys = 0;
        repeatCount = 0;
    }

    public final void setLock(int frames) {
        lockFrames = frames;
    }

    public final void readKeys(int repeatDelay) {
        keyCode = host.getDisplayHandler().pop();
        heldKeys = host.getDisplayHandler().isEmpty();
        if (keyCode != -1) {
            if (keyCode == 5) {
                keyCode = 16;
            } else if (keyCode == 2) {
                keyCode = 12;
            } else if (keyCode == 8) {
                keyCode = 15;
            } else if (keyCode == 4) {
                keyCode = 13;
            } else if (keyCode == 6) {
                keyCode = 14;
            } else if (keyCode == -1) {
                keyCode = 17;
            } else if (keyCode == -1) {
                keyCode = 18;
            }
        }
        if ((keyCode == 17 || keyCode == 18) && moveDelay > 0) {
            keyCode = -1;
        }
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
        if (lockFrames > 0) {
            lockFrames--;
            resetInput();
        }
    }

    public final void tickCooldown() {
        if (cooldown >= 0) {
            if (cooldown == 0)
                SoundPlayer.setVibration(false);
            cooldown--;
        }
    }

    public static final int alignX(int x, int size, int flags) {
        if ((flags & 8) != 0)
            x -= size;
        if ((flags & 1) != 0)
            x -= size / 2;
        return x;
    }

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
