/*
 * Stand-in for the GIF library's GifDrawable: decodes the picture file with Android's own
 * ImageDecoder (an animated GIF becomes an AnimatedImageDrawable, which starts playing at once; any
 * other picture a still one), draws it, and answers the MediaController's player calls.
 * The file is decoded from its bytes because Robolectric's legacy graphics cannot decode from a
 * file. IOException when the file cannot be read or decoded.
 */
package pl.droidsonroids.gif;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.DrawableWrapper;
import android.widget.MediaController;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class GifDrawable extends DrawableWrapper implements MediaController.MediaPlayerControl {

    public GifDrawable(String filePath) throws IOException {
        super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(
                ByteBuffer.wrap(Files.readAllBytes(new File(filePath).toPath())))));
        start();
    }

    /** Stops the animation and lets go of the decoded picture; nothing is drawn afterwards. */
    public void recycle() {
        pause();
        setDrawable(null);
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void pause() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }

    /** The decoder does not tell the length of the animation. */
    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * Always 0 here, where the library reports how far the animation has played, in milliseconds.
     */
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    /**
     * The position is ignored here, while the library moves the animation to that time.
     */
    @Override
    public void seekTo(int pos) {
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
