package slim.face.body.tune.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A {@link Dialog} with a few extra methods that simplify binding a button and its
 * event handler at the same time.
 */
public class ButtonDialog extends FullWidthDialog implements android.view.View.OnClickListener {

    /**
     * Only the primary and tertiary slots have bind methods in this class. Each bound button sends
     * its clicks through onClick below, with this dialog as the listener.
     */
    private ButtonClickListener primaryListener;
    private View primaryButton;
    private ButtonClickListener secondaryListener;
    private View secondaryButton;
    private ButtonClickListener tertiaryListener;
    private View tertiaryButton;

    public ButtonDialog(Context context) {
        super(context);
    }

    /**
     * Binds the tertiary button and its event handler.
     */
    protected void bindTertiaryButton(View button, ButtonClickListener listener) {
        // This replaces any earlier tertiary binding. The view must not be null, because
        // setOnClickListener is called on it.
        tertiaryButton = button;
        tertiaryListener = listener;
        tertiaryButton.setOnClickListener(this);
    }

    /**
     * Binds the primary button and its event handler.
     */
    protected void bindPrimaryButton(View button, ButtonClickListener listener) {
        primaryButton = button;
        primaryListener = listener;
        primaryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the stored views. Any view that is neither the
        // tertiary nor the secondary button counts as primary, so the which codes are 1, 0 and -1.
        if (view == tertiaryButton) {
            if (tertiaryListener != null) {
                tertiaryListener.onClick(this, 1, tertiaryButton);
            }
        } else if (view == secondaryButton) {
            if (secondaryListener != null) {
                secondaryListener.onClick(this, 0, secondaryButton);
            }
        } else {
            if (primaryListener != null) {
                primaryListener.onClick(this, -1, primaryButton);
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A typed callback that imitates the {@link android.content.DialogInterface.OnClickListener}.
     */
    public interface ButtonClickListener {
        /**
         * @param dialog The dialog in which the click occured.
         * @param which The button which was clicked: 1 tertiary, 0 secondary, -1 primary.
         * @param button A traversable reference to the button view.
         */
        void onClick(Dialog dialog, int which, View button);
    }
}
