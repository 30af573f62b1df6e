/* Stand-in for android-gif-drawable's AnimationListener (pl.droidsonroids.gif). The served artifact's
   decoder is native code (libpl_droidsonroids_gif.so) that can't load on the JVM. */
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
