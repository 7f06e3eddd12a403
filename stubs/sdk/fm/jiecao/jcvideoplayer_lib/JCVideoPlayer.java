/*
 * Stand-in for the JieCao video player (not served by any registry here), a video renderer that
 * is not rebuilt: a view that keeps the URL it is set up with and plays nothing.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {
    protected String url;

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        return true;
    }

    public static void releaseAllVideos() {
    }

    /** No player goes full screen here, so none takes the back press. */
    public static boolean backPress() {
        return false;
    }

    public static class JCAutoFullscreenListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
