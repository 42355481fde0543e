// Stand-in for Toasty (es.dmoral.toasty), which no registry serves. Only the members the app calls:
// the global Config and custom(...), a toast whose text sits on a rounded background of the tint colour.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {

    private static int textSize = 16;
    private static boolean allowQueue = true;
    private static int gravity = -1;
    private static Toast lastToast;

    private Toasty() {
    }

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor,
                               int textColor, int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * density);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24 * density);
        background.setColor(tintColor);
        layout.setBackground(background);
        TextView text = new TextView(context);
        if (withIcon && icon != null) {
            if (shouldTint) {
                icon = icon.mutate();
                icon.setTint(textColor);
            }
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            text.setCompoundDrawablePadding(padding / 2);
        }
        text.setText(message);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        layout.addView(text);
        toast.setView(layout);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, toast.getYOffset());
        }
        if (!allowQueue) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = toast;
        }
        return toast;
    }

    public static final class Config {
        private int textSize = Toasty.textSize;
        private boolean allowQueue = Toasty.allowQueue;
        private int gravity = Toasty.gravity;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** The stand-in keeps its own light look on dark themes too. */
        public Config supportDarkTheme(boolean supportDarkTheme) {
            return this;
        }

        public void apply() {
            Toasty.textSize = textSize;
            Toasty.allowQueue = allowQueue;
            Toasty.gravity = gravity;
        }
    }
}
