import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays at most one clip at a time. play() only records an index, and run starts it within about
 * 100 ms.
 */
public class SoundPlayer extends Thread {

    private Player[] clips;
    private boolean running;
    private boolean enabled;
    private int pendingIndex;
    private int currentIndex;
    private boolean loaded;

    public SoundPlayer(String[] ressources, String[] types) {
        this.running = true;
        this.pendingIndex = -1;
        this.currentIndex = -1;
        this.loaded = true;
        int count = ressources.length;
        this.clips = new Player[count];

        for(int i = 0; i < count; ++i) {
            try {
                InputStream stream = this.getClass().getResourceAsStream(ressources[i]);
                this.clips[i] = Manager.createPlayer(stream, types[i]);
                this.clips[i].realize();
            } catch (Exception e) {
                // If any clip fails to load, run exits at once and isLoaded reports false.
                this.loaded = false;
                this.running = false;
            }
        }

    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void run() {
        while(this.running) {
            if(this.pendingIndex >= 0) {
                try {
                    // The previous clip is stopped and deallocated before the next one starts.
                    if(this.currentIndex >= 0) {
                        this.clips[this.currentIndex].stop();
                        this.clips[this.currentIndex].deallocate();
                    }

                    this.clips[this.pendingIndex].start();
                    this.currentIndex = this.pendingIndex;
                } catch (MediaException e) {
                }

                // Cleared even after a MediaException, so a failing clip is not retried.
                this.pendingIndex = -1;
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public void play(int index) {
        if(this.enabled) {
            // A newer request overwrites one not yet started, so only the latest plays. While
            // disabled, calls are ignored, but a clip already playing is not stopped.
            this.pendingIndex = index;
        }

    }

    public void shutdown() {
        this.running = false;
    }

}
