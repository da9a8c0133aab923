package unnamed;

import javax.microedition.media.Manager;

/**
 * Sound and vibration feedback. Sounds are short tones: 1 an event, 2 the volume preview, 3 a
 * move; the volume level is 0 (off) to 3 (high).
 */
public final class SoundPlayer {

    /** {MIDI note, duration ms} of sounds 1, 2 and 3. */
    private static final int[][] TONES = {{76, 150}, {72, 200}, {67, 80}};

    /**
     * Tone volume for levels 0 to 3, on playTone's 0 to 100 scale.
     */
    private static final int[] VOLUMES = {0, 30, 60, 100};

    private static final int VIBRATION_MS = 200;

    private static int volume = 2;

    public static void setVolume(int level) {
        // Clamped so VOLUMES[volume] stays in range; e.g. 5 becomes 3 and -1 becomes 0.
        volume = level < 0 ? 0 : level > 3 ? 3 : level;
    }

    /** Plays sound id at the current volume; nothing at level 0. */
    public static void playSound(int id) {
        // Ids start at 1, so id 1 reads TONES[0].
        if (volume == 0 || id < 1 || id > TONES.length) {
            return;
        }
        try {
            Manager.playTone(TONES[id - 1][0], TONES[id - 1][1], VOLUMES[volume]);
        } catch (Exception e) {
            AppContext.getLogger().error("playSound(" + id + "): " + e);
        }
    }

    /** The vibration that goes with an event or a move. */
    public static void vibrate() {
        // Without a display there is nothing to vibrate.
        if (AppContext.getDisplay() != null) {
            AppContext.getDisplay().vibrate(VIBRATION_MS);
        }
    }
}
