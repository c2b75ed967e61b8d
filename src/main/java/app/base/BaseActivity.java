/*
 * Base activity that stores itself as context and flags when it is destroyed. For subclasses whose
 * hasToolbar returns true, it also runs onReady and then refreshData once the window is ready.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
	public Handler handler = new Handler();
	public Context context;
	public boolean finished;

	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);
		context = this;

		// Only subclasses that return true get the deferred callbacks; by default onReady and
		// refreshData are never called.
		if (hasToolbar()) {
			// Posting to the decor view waits until the view is attached. The inner handler post
			// then queues both callbacks behind that on the main looper.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onReady();
							refreshData();
						}
					});
				}
			});
		}
	}

	public boolean hasToolbar() {
		return false;
	}

	public void onReady() {
	}

	public void refreshData() {
	}

	@Override
	public void onDestroy() {
		finished = true;
		super.onDestroy();
	}
}
