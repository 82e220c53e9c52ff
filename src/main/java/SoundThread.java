import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundThread extends Thread {
  private Player soundEffects[];
  private VolumeControl vols[];
  private volatile boolean keepGoing = true;
  private boolean audible;
  private int toPlay = -1, lastPlayed = -1;

  public SoundThread(String resources[], String mimeTypes[]) {
    int n = resources.length;

    soundEffects = new Player[n];
    // a clip that fails to load stays null, and the others are still loaded
    for (int a=0; a<n; a++) {
      try {
        InputStream is = getClass().getResourceAsStream(resources[a]);
        soundEffects[a] = Manager.createPlayer(is, mimeTypes[a]);
        soundEffects[a].realize();
      } catch (Exception e) {}
    }
  }

  public void run() {
    while (keepGoing) {
      int next;
      // the request is taken and cleared at once, so one made while a clip starts is kept
      synchronized (this) {
        next = toPlay;
        toPlay = -1;
      }
      if (next >= 0) {
        try {
          if (lastPlayed >= 0) {
            soundEffects[lastPlayed].stop();
            if (lastPlayed != next) {
              soundEffects[lastPlayed].deallocate();
            }
          }
          soundEffects[next].start();
          lastPlayed = next;
        } catch (Exception me) {} // also a clip that failed to load
      }
      try {
        sleep(100);
      } catch (InterruptedException ie) {}
    }
    // the players are released once shutdown ends the loop
    for (int a=0; a<soundEffects.length; a++) {
      if (soundEffects[a] != null) {
        soundEffects[a].close();
      }
    }
  }

  public void soundOn(boolean on) {
    audible = on;
  }

  public synchronized void playSound(int index) {
    if (audible) {
      toPlay = index;
    }
  }

  public void shutdown() {
    keepGoing = false;
  }
}
