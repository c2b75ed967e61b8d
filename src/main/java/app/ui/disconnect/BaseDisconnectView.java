/*
 * FrameLayout base that stores its Context and calls the subclass's init from the constructor.
 */
package app.ui.disconnect;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseDisconnectView extends FrameLayout {
  public Context context;

  public BaseDisconnectView(Context context) {
    super(context, null);
    this.context = context;
    // init runs during superclass construction, before subclass field initialisers, so those
    // fields are not yet assigned inside it.
    init();
  }

  /**
   * Inflates the layout and binds its views.
   */
  protected abstract void init();
}
