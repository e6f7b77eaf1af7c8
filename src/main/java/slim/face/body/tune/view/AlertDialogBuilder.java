package slim.face.body.tune.view;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import slim.face.body.tune.R;

/**
 * A confirm dialog: a message, a positive (primary) and a negative (tertiary) button.
 */
public class AlertDialogBuilder extends ButtonDialog {

    private TextView messageText;
    private Button positiveButton;
    private Button negativeButton;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Must run before the setters: it sets the content view and binds its views.
     */
    public void init() {
        setContentView(R.layout.dialog_alert);
        messageText = (TextView) findViewById(R.id.tv_alert_message);
        positiveButton = (Button) findViewById(R.id.btn_alert_positive);
        negativeButton = (Button) findViewById(R.id.btn_alert_negative);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setPositiveButton(String text, ButtonClickListener listener) {
        positiveButton.setText(text);
        bindPrimaryButton(positiveButton, listener);
    }

    public void setNegativeButton(String text, ButtonClickListener listener) {
        negativeButton.setText(text);
        bindTertiaryButton(negativeButton, listener);
    }
}
