package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MIDI sequence, played through javax.microedition.media. At most one sequence plays at a
 * time: starting one stops the one before. While muted, nothing plays.
 */
public class SoundPlayer {
    /** The sequence playing now, or null. */
    public static SoundPlayer current;
    private static final Object lock = new Object();
    /** Every sequence that holds a player, so that releaseAll() can release them. */
    private static final Vector holders = new Vector();
    private static boolean muted;
    private static int volume = 100;
    private static boolean vibrating;

    /** 0 while this sequence plays, 1 while it is stopped. */
    public int playState = 1;
    private final byte[] data;
    private Player player;

    /**
     * Creates a sequence from the bytes of a standard MIDI file. Nothing is decoded until it is
     * first played.
     * 
     * @param data the MIDI file bytes
     */
    public SoundPlayer(byte[] data) {
        this.data = data;
    }

    /**
     * Plays this sequence from its start, stopping the one playing before. A call on the
     * sequence that is playing already leaves it playing. Does nothing while muted. A player
     * that fails is reported on the console and leaves the sequence stopped.
     * 
     * @param loops how many times to play it; 0 repeats it until stopped
     */
    public void play(int loops) {
        synchronized (lock) {
            if (muted) {
                return;
            }
            if (current == this && playState == 0 && player != null
                    && player.getState() == Player.STARTED) {
                return;
            }
            stopCurrent();
            try {
                if (player == null) {
                    player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
                    player.realize();
                    player.prefetch();
                    holders.addElement(this);
                } else {
                    player.setMediaTime(0L);
                }
                player.setLoopCount(loops <= 0 ? -1 : loops);
                setLevel(player);
                player.start();
                playState = 0;
                current = this;
            } catch (Exception e) {
                System.out.println("SoundPlayer: cannot play: " + e);
                release();
                playState = 1;
            }
        }
    }

    /**
     * Notices a sequence that has played to its end: it counts as stopped from then on.
     * Called once per frame.
     */
    public void update() {
        synchronized (lock) {
            if (playState == 0 && (player == null || player.getState() != Player.STARTED)) {
                playState = 1;
                if (current == this) {
                    current = null;
                }
            }
        }
    }

    /**
     * Stops the sequence that plays, if any. Its player is kept for the next play.
     */
    public static void stopPlaying() {
        synchronized (lock) {
            stopCurrent();
        }
    }

    /**
     * Stops the sequence that plays and releases every player, so that the platform can use the
     * sound device (called before a platform request). Players are made anew on the next play.
     */
    public static void releaseAll() {
        synchronized (lock) {
            stopCurrent();
            while (holders.size() > 0) {
                SoundPlayer item = (SoundPlayer) holders.elementAt(0);
                item.release();
            }
        }
    }

    /**
     * Turns the timed device effect on or off: the phone's vibration.
     * 
     * @param on true to start vibrating, false to stop
     */
    public static void setVibration(boolean on) {
        synchronized (lock) {
            if (vibrating == on || GameCore.display == null) {
                return;
            }
            vibrating = on;
            // Display.vibrate(0) stops a running vibration; the long duration lasts until then.
            GameCore.display.vibrate(on ? 60000 : 0);
        }
    }

    /**
     * Mutes or unmutes the sound. Muting stops the sequence that plays; unmuting starts nothing.
     * 
     * @param mute true to mute
     */
    public static void setMuted(boolean mute) {
        synchronized (lock) {
            muted = mute;
            if (mute) {
                stopCurrent();
            }
        }
    }

    /**
     * Sets the volume of the sequence that plays and of those played later.
     * 
     * @param level the volume, 0 to 100 (the game uses 20 to 100)
     */
    public static void setVolume(int level) {
        synchronized (lock) {
            volume = MathUtil.max(0, MathUtil.min(level, 100));
            if (current != null && current.player != null) {
                setLevel(current.player);
            }
        }
    }

    private static void stopCurrent() {
        SoundPlayer playing = current;
        current = null;
        if (playing == null) {
            return;
        }
        playing.playState = 1;
        if (playing.player != null) {
            try {
                playing.player.stop();
            } catch (Exception e) {
                // A player that cannot stop is released instead.
                playing.release();
            }
        }
    }

    private static void setLevel(Player p) {
        VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume);
        }
    }

    private void release() {
        holders.removeElement(this);
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
                // Nothing more can be done with a player that fails to close.
            }
            player = null;
        }
    }
}
