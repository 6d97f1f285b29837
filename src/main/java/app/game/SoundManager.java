/*
 * Plays a fixed set of sound effects loaded through Assets, each at the volume set in its enum
 * constant, unless sound is switched off. The on/off switch is read from GameConfig key "sound"
 * (default on) when the instance is created and persisted on every change.
 */
package app.game;

import app.assets.Assets;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;

public class SoundManager {
    /**
     * Each constant pairs an asset path with the volume handed to Sound.play.
     */
    public enum SoundEffect {
        CLICK("sounds/click.ogg", .25f),
        CLICK_2("sounds/click1.wav", 1.f),
        CLICK_3("sounds/click5.wav", 1.f),
        DICES_THROW("sounds/dices_throw.ogg", 1.2f),
        WRITING("sounds/writing2.ogg", 1.2f),
        SWITCH("sounds/switch13.wav", 1.f);

        public final String path;
        public final float volume;

        SoundEffect(String path, float volume) {
            this.path = path;
            this.volume = volume;
        }
    }

    private static SoundManager instance;

    private boolean enabled = true;
    /**
     * Filled by path on the first play of each effect; later plays check the map but still fetch
     * the sound from Assets.
     */
    public HashMap<String, Sound> sounds = new HashMap<>();

    public SoundManager() {
        enabled = GameConfig.getInstance().getBoolean("sound", true);
    }

    public static void resetInstance() {
        instance = null;
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void play(SoundEffect soundEffect) {
        if (!isEnabled()) {
            // When disabled, nothing is loaded or played.
            return;
        }

        String path = soundEffect.path;
        if (sounds.containsKey(path)) {
            Assets.getInstance().getSound(path).play(soundEffect.volume);
        } else {
            Sound sound = Assets.getInstance().getSound(path);
            sounds.put(path, sound);
            sound.play(soundEffect.volume);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // GameConfig.setBoolean flushes, so the choice survives a restart.
        GameConfig.getInstance().setBoolean("sound", this.enabled);
    }
}
