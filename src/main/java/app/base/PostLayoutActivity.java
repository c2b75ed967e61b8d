package app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import c.m.d.p;

public abstract class PostLayoutActivity extends p {
	public Handler handler = new Handler();
	public Context context;

	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);
		context = this;

		// Only subclasses that return true get the deferred callback; by default onLayoutReady is
		// never called.
		if (isDeferred()) {
			// Posting to the decor view waits until after the first layout pass, then the handler
			// post pushes it one more turn of the main loop.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onLayoutReady();
						}
					});
				}
			});
		}
	}

	public boolean isDeferred() {
		return false;
	}

	public abstract void onLayoutReady();
}
