package nl.lordenia.gims;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{
    /**
     * Held weakly so a pending run does not keep the view alive. A collected view, a null
     * animation or a GONE view means nothing starts.
     */
    private final WeakReference<View> viewRef;
    private final Animation animation;
    
    public AnimationStarter(final View view, final Animation animation) {
        super();
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }
    
    @Override
    public final void run() {
        final View view = this.viewRef.get();
        if (view != null && this.animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(this.animation);
        }
    }
}
