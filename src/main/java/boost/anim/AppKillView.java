/*
 * Plays a kill effect over an app icon. animateKill shrinks and fades the icon with its own view
 * animator, while a ValueAnimator moves burst from 0 to 1 over the same 400 ms and redraws this
 * view on each tick. onDraw paints a white ring centred on the icon: its radius grows with burst
 * and its alpha falls with it. The centre is worked out from both views' window positions, so this
 * view must sit in the same window as the icon.
 */
package boost.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

/**
 * Kill effect of the power boost overlay: the app icon shrinks and fades while a ring bursts out
 * from where it stood.
 */
public class AppKillView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    /**
     * Progress of the ring, from 0 to 1; it is only drawn strictly between the two.
     */
    private float burst;
    private float maxRadius;

    public AppKillView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void animateKill(ImageView icon) {
        int[] iconPos = new int[2];
        int[] ownPos = new int[2];
        icon.getLocationInWindow(iconPos);
        getLocationInWindow(ownPos);
        // Subtracting this view's window position turns the icon's window position into this
        // view's coordinates; e.g. icon at x 300 with width 100, and this view at x 50, gives
        // centerX 300 - 50 + 50 = 300.
        centerX = iconPos[0] - ownPos[0] + icon.getWidth() / 2f;
        centerY = iconPos[1] - ownPos[1] + icon.getHeight() / 2f;
        // The ring grows to the icon's larger side, and its stroke is an eighth of that.
        maxRadius = Math.max(icon.getWidth(), icon.getHeight());
        icon.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(400).start();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burst = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first tick (0) or after the last (1), so the ring vanishes
        // when the animator ends.
        if (burst <= 0f || burst >= 1f) {
            return;
        }
        // Fades as it grows; e.g. burst 0.25 gives alpha (int) (255 * 0.75) = 191.
        paint.setAlpha((int) (255 * (1f - burst)));
        paint.setStrokeWidth(maxRadius / 8f);
        canvas.drawCircle(centerX, centerY, maxRadius * burst, paint);
    }
}
