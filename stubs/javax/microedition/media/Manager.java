/*
 * Stand-in for the phone's media Manager, part of the device, which is not rebuilt here. It hands
 * the playing on to MicroEmulator's own MIDI player. That player's close() never tells its
 * listeners CLOSED, which MIDP defines and MidiPlayer waits for, so the Player returned here adds
 * that event. This class comes before the host's Manager on every classpath the build makes.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.microemu.MIDletBridge;

public final class Manager {
    private Manager() {
    }

    /**
     * Opens the host's MIDI player on the stream. Where no audio device can be opened the host
     * prints why, and the player still takes every call.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        final MidiAudioPlayer midi = new MidiAudioPlayer();
        midi.open(stream, type);
        MIDletBridge.addMediaPlayer(midi);
        return new Player() {
            private final Vector listeners = new Vector();

            public void realize() throws MediaException {
                midi.realize();
            }

            public void prefetch() throws MediaException {
                midi.prefetch();
            }

            public void start() throws MediaException {
                midi.start();
            }

            public void stop() throws MediaException {
                midi.stop();
            }

            public void deallocate() {
                midi.deallocate();
            }

            public void close() {
                midi.close();
                for (int i = 0; i < listeners.size(); i++) {
                    ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.CLOSED, null);
                }
            }

            public long setMediaTime(long now) throws MediaException {
                return midi.setMediaTime(now);
            }

            public long getMediaTime() {
                return midi.getMediaTime();
            }

            public int getState() {
                return midi.getState();
            }

            public long getDuration() {
                return midi.getDuration();
            }

            public String getContentType() {
                return midi.getContentType();
            }

            public void setLoopCount(int count) {
                midi.setLoopCount(count);
            }

            public void addPlayerListener(PlayerListener listener) {
                listeners.addElement(listener);
                midi.addPlayerListener(listener);
            }

            public void removePlayerListener(PlayerListener listener) {
                listeners.removeElement(listener);
                midi.removePlayerListener(listener);
            }

            public Control getControl(String name) {
                return midi.getControl(name);
            }

            public Control[] getControls() {
                return midi.getControls();
            }
        };
    }
}
