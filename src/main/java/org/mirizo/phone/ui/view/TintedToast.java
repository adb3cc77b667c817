/*
 * Toast with a custom layout shown at the centre of the screen. The constructor inflates the
 * message text and icon, tints the icon white and sets a long duration, and showMessage fills in a
 * string resource before showing.
 */
package org.mirizo.phone.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.mirizo.phones.R;

public class TintedToast extends Toast {
    TextView messageText;
    Context context;
    View view;
    ImageView icon;

    public TintedToast(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.view_toast, (ViewGroup) getView());
        messageText = (TextView) view.findViewById(R.id.tv_toast);
        icon = (ImageView) view.findViewById(R.id.toast_icon);
        Drawable drawable = icon.getDrawable();
        icon.setImageDrawable(tintDrawable(drawable, ColorStateList.valueOf(Color.WHITE)));
        setDuration(Toast.LENGTH_LONG);
    }

    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping lets the tint apply through DrawableCompat on older platform versions; the tint
        // is set on the wrapper, so the returned wrapper is what must be displayed.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public void showMessage(int resId) {
        String msg = context.getString(resId);
        messageText.setText(msg);
        // The view, centre gravity and zero offset are set again on each call, just before show.
        this.setView(view);
        this.setGravity(Gravity.CENTER, 0, 0);
        show();
    }
}
