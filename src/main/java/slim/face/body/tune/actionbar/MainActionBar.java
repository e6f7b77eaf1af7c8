/*
 * Builds the editor's top bar from a layout and exposes its buttons and undo/redo counters. The
 * counts are kept only as text in two TextViews, with no separate field: the setters write the
 * number and toggle button state and visibility, and the getters parse that text back. Clicks on
 * cancel, save, undo and redo go to one shared listener. The before/after button takes a touch
 * listener instead.
 */
package slim.face.body.tune.actionbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import slim.face.body.tune.R;

public class MainActionBar extends RelativeLayout {
    public ViewGroup root;
    public ImageView cancelButton, saveButton, undoButton, redoButton, beforeAfterButton;
    public TextView undoCountView, redoCountView;
    public MainActionBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        root = (ViewGroup) View.inflate(getContext(), R.layout.actionbar_main, null);

        cancelButton = (ImageView) root.findViewById(R.id.imgv_cancel);
        saveButton = (ImageView) root.findViewById(R.id.imgv_save);
        undoButton = (ImageView) root.findViewById(R.id.imgv_undo);
        redoButton = (ImageView) root.findViewById(R.id.imgv_redo);
        beforeAfterButton = (ImageView) root.findViewById(R.id.imgv_before_after);
        // The before/after button starts disabled, and nothing in this class enables it again.
        beforeAfterButton.setEnabled(false);

        undoCountView = (TextView) root.findViewById(R.id.tv_undo);
        redoCountView = (TextView) root.findViewById(R.id.tv_redo);

        // The start state matches setUndoCount(0) and setRedoCount(0): counters hidden and undo,
        // redo and save disabled.
        undoCountView.setVisibility(INVISIBLE);
        redoCountView.setVisibility(INVISIBLE);

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveButton.setEnabled(false);

        addView(root);
    }

    public int getRedoCount() {
        String sRedo = redoCountView.getText().toString();
        // Blank or "0" text gives 0. Any other text goes to Integer.parseInt, which throws
        // NumberFormatException if it is not a number.
        if (sRedo.equals("0") || sRedo.equals(""))
            return 0;
        return Integer.parseInt(sRedo);
    }

    public int getUndoCount() {
        String sUndo = undoCountView.getText().toString();
        if (sUndo.equals("0") || sUndo.equals(""))
            return 0;
        return Integer.parseInt(sUndo);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        saveButton.setOnClickListener(listener);
        undoButton.setOnClickListener(listener);
        redoButton.setOnClickListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        beforeAfterButton.setOnTouchListener(listener);
    }

    /**
     * Only exactly 0 hides the counter. Any other count, a negative one too, enables redo and
     * shows the number: 5 becomes the text "5".
     */
    public void setRedoCount(int count) {
        if (count == 0) {
            redoButton.setEnabled(false);
            redoCountView.setText("0");
            redoCountView.setVisibility(View.INVISIBLE);
        } else {
            redoButton.setEnabled(true);
            redoCountView.setText(count+"");
            redoCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Save is tied to undo: a count of 0 disables both, and any other count enables both.
     */
    public void setUndoCount(int count) {
        if (count == 0) {
            undoButton.setEnabled(false);
            saveButton.setEnabled(false);

            undoCountView.setText("0");
            undoCountView.setVisibility(View.INVISIBLE);
        } else {
            undoButton.setEnabled(true);
            saveButton.setEnabled(true);

            undoCountView.setText(count+"");
            undoCountView.setVisibility(View.VISIBLE);
        }
    }
}// end class
