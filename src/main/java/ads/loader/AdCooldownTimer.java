/*
 * Counts down cooldownMs after an interstitial closes, then clears
 * InterstitialManager.cooldownActive so shouldShow can return true again.
 */
package ads.loader;

import android.os.CountDownTimer;

public class AdCooldownTimer extends CountDownTimer {

    public AdCooldownTimer(long millisInFuture, long countDownInterval) {

        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        InterstitialManager.cooldownActive = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
