package ads.loader;

import android.os.CountDownTimer;

/**
 * Blocks interstitial shows for its duration and clears cooldownActive when it finishes.
 */
public class AdCooldownTimer extends CountDownTimer {

    public AdCooldownTimer(long i, long i2) {

        super(i, i2);
    }

    @Override
    public void onFinish() {
        InterstitialManager.cooldownActive = false;
    }

    @Override
    public void onTick(long j) {
        // Only computes whole seconds remaining; the value is not used.
        long j2 = j / 1000;
    }
}
