// Stand-in for Minecraft's SoundManager: a plain working version for running the mod without the game.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Plays sounds on the client: each is first posted as PlaySoundEvent, and a listener may silence it. */
public class SoundManager {
    /** Returns whether the named sound played. */
    public boolean play(String name) {
        PlaySoundEvent event = new PlaySoundEvent(name, new SoundInstance() { });
        NeoForge.EVENT_BUS.post(event);
        return event.getSound() != null;
    }
}
