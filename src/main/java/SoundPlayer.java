/*
 * Loads one media player per resource up front, then plays them on its own thread. play only
 * records a requested index, and the loop picks it up every 100 ms, stops and frees the clip
 * playing before, and starts the new one. shutdown ends the loop, which then closes every player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer extends Thread {

    private Player[] clips;
    private volatile boolean running;
    private boolean enabled;
    /**
     * Requested clip index, -1 when none; guarded by this object's monitor.
     */
    private int pendingIndex;
    private int currentIndex;
    private boolean loaded;

    public SoundPlayer(String[] resources, String[] types) {
        this.running = true;
        this.pendingIndex = -1;
        this.currentIndex = -1;
        // Cleared if any clip fails to load. running is cleared too, so a started thread skips
        // playback, closes its players and ends at once.
        this.loaded = true;
        int count = resources.length;
        this.clips = new Player[count];

        for(int i = 0; i < count; ++i) {
            try {
                InputStream stream = this.getClass().getResourceAsStream(resources[i]);
                this.clips[i] = Manager.createPlayer(stream, types[i]);
                this.clips[i].realize();
            } catch (Exception e) {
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
            int index;
            // The request is taken and cleared at once, so a newer one made while this clip
            // starts is kept for the next pass. A failing clip is not retried.
            synchronized(this) {
                index = this.pendingIndex;
                this.pendingIndex = -1;
            }
            if(index >= 0) {
                try {
                    if(this.currentIndex >= 0) {
                        // Only one clip plays at a time; the previous one is stopped and its
                        // resources released before the next one starts.
                        this.clips[this.currentIndex].stop();
                        this.clips[this.currentIndex].deallocate();
                    }

                    this.clips[index].start();
                    this.currentIndex = index;
                } catch (MediaException e) {
                }
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        // The players are released once shutdown ends the loop.
        for(int i = 0; i < this.clips.length; ++i) {
            if(this.clips[i] != null) {
                this.clips[i].close();
            }
        }
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public synchronized void play(int index) {
        // Requests made while disabled are dropped, and a newer request before the next pass
        // replaces an older one.
        if(this.enabled) {
            this.pendingIndex = index;
        }

    }

    public void shutdown() {
        this.running = false;
    }

}
