/*
 * Toolbar view that inflates custome_toolbar into itself and exposes its left icon, right icon,
 * title and root background, set from XML attributes or from code. The constructor looks up the
 * four child views first, because the click listeners and every setter act on them. Attributes are
 * applied only when an AttributeSet is given. The left icon gets a ToolbarBackListener and the
 * right icon a ToolbarNoopListener, and each is given this toolbar. setOnTabClickListener only
 * stores tabClickListener.
 */
package com.lordazo.xturbovpn.securevpn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.R;

import app.ui.ToolbarBackListener;
import app.ui.ToolbarNoopListener;

public class CustomToolbar extends FrameLayout {

    public TabClickListener tabClickListener;

    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView titleView;

    public View rootView;

    public CustomToolbar(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custome_toolbar,
                this);
        rootView = findViewById(R.id.tb_root);
        leftIcon = findViewById(R.id.tb_left_icon);
        rightIcon = findViewById(R.id.tb_right_icon);
        titleView = findViewById(R.id.tb_title);
        leftIcon.setOnClickListener(new ToolbarBackListener(this));
        rightIcon.setOnClickListener(new ToolbarNoopListener(this));

        // 自定义属性,使用 TypedArray 对象将 XML 中定义的属性保存到该：
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes
                    (attrs,
                            R.styleable.CustomToolbar);

            int iconLeftResourceId = typedArray.getResourceId(R.styleable.CustomToolbar_tbLeftIcon, 0);
            // A resource id of 0 means the attribute is absent, so the inflated layout's drawable
            // stays; the same test guards the right icon and the background.
            if (0 != iconLeftResourceId) {
                setIconLeft(iconLeftResourceId);
            }
            String title = typedArray.getString(R.styleable.CustomToolbar_tbTitle);

            // This runs even without tbTitle: getString then returns null, and TextView shows null
            // text as empty.
            setTitle(title);
            // The right icon is GONE, taking no space, unless tbRightIconVisible is true.
            setIconRightVisibility(typedArray.getBoolean(R.styleable.CustomToolbar_tbRightIconVisible, false));

            int iconRightResourceId = typedArray.getResourceId(R.styleable.CustomToolbar_tbRightIcon, 0);
            if (0 != iconRightResourceId) {
                setIconRight(iconRightResourceId);
            }

            int backgroundResource = typedArray.getResourceId(R.styleable.CustomToolbar_tbBackground, 0);
            if (0 != backgroundResource) {
                rootView.setBackgroundResource(backgroundResource);
            }
            // recycle returns the TypedArray to the system for reuse, so it must not be read after
            // this.
            typedArray.recycle();
        }
    }

    public void setIconLeft(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setIconRight(int resId) {
        rightIcon.setImageResource(resId);
    }

    public void setIconRightVisibility(boolean isVisible) {
        if (isVisible) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    public void setOnTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Takes a string resource id, while the overload below takes the text itself.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    // Custom interface.
    public interface TabClickListener {
    }

}
