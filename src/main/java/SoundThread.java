import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundThread extends Thread {
  private Player soundEffects[];
  private VolumeControl vols[];
  private boolean keepGoing = true, audible;
  private int toPlay = -1, lastPlayed = -1;

  public SoundThread(String resources[], String mimeTypes[]) {
    int n = resources.length;

    soundEffects = new Player[n];
    try {
      for (int a=0; a<n; a++) {
        InputStream is = getClass().getResourceAsStream(resources[a]);
        soundEffects[a] = Manager.createPlayer(is, mimeTypes[a]);
        soundEffects[a].realize();
      }
    } catch (Exception e) {}
  }

  public void run() {
    while (keepGoing) {
      if (toPlay >= 0) {
        try {
          if (lastPlayed >= 0) {
            soundEffects[lastPlayed].stop();
            if (lastPlayed != toPlay) {
              soundEffects[lastPlayed].deallocate();
            }
          }
          soundEffects[toPlay].start();
          lastPlayed = toPlay;
        } catch (MediaException me) {}
        toPlay = -1;
      }
      try {
        sleep(100);
      } catch (InterruptedException ie) {}
    }
  }

  public void soundOn(boolean on) {
    audible = on;
  }

  public void playSound(int index) {
    if (audible) {
      toPlay = index;
    }
  }

  public void shutdown() {
    keepGoing = false;
  }
}
