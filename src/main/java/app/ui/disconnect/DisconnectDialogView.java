/*
 * Confirmation view for disconnecting. init inflates disconnect_dialog into this layout, binds the
 * OK and cancel text views and makes this view their click handler. onClick forwards each click to
 * the DisconnectListener given to setOnBtnClickListener.
 */
package app.ui.disconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordazo.xturbovpn.securevpn.R;

public class DisconnectDialogView extends BaseDisconnectView implements View.OnClickListener {
    public TextView cancelButton;
    public TextView okButton;

    /**
     * May be null; clicks are then ignored apart from the OK toast.
     */
    public DisconnectListener listener;

    @Override
    protected void init() {
        // 加载断开连接对话框视图
        LayoutInflater.from(context).inflate(R.layout.disconnect_dialog, this, true);

        // 从视图中获取按钮对象
        cancelButton = findViewById(R.id.ad_cancel);
        okButton = findViewById(R.id.ad_ok);

        // 设置按钮的点击事件处理器
        View[] views = {okButton, cancelButton};
        // Both ids must exist in the layout, since a missing view would make setOnClickListener
        // fail on null.
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public DisconnectDialogView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // The toast appears on every OK click, whether or not a listener is set.
            Toast.makeText(context, "Vpn DisConnect successfully", Toast.LENGTH_SHORT).show();
            if (listener != null) listener.onOk();
        } else if (v == cancelButton && listener != null) {
            listener.onCancel();
        }
    }

    public void setOnBtnClickListener(DisconnectListener listener) {
        this.listener = listener;
    }

    public interface DisconnectListener {
        void onCancel();

        void onOk();
    }
}
