/*
 * Lets the user mark a circular face region and reshape it with two seek bars, previewing the
 * result live. A movable FaceResizeLayout (limitView) picks the circle's centre and size inside
 * the filter view's rectangle. Touching either seek bar starts an edit: a CircleFilter is built
 * from that circle, attached to the preview, and its two scales follow the bars. Apply or Done
 * hands the filter to the FilterHistory. Cancel or back releases it and restores the preview.
 * While an edit is open the circle is hidden, and touches go to the preview instead of the
 * container.
 */
package slim.face.body.tune.stretch;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.actionbar.TitleBar;
import slim.face.body.tune.activity.CustomActionBarActivity;
import slim.face.body.tune.filter.CircleFilter;
import slim.face.body.tune.view.FaceResizeLayout;

public class StretchFaceFragment extends TuneFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Non-null only between setEditing(true) and setEditing(false); every use outside that window
     * checks for null.
     */
    private CircleFilter filter;
    private boolean editing = false;
    private boolean applied = false;
    /**
     * Signed scales in -1..1, derived from the seek bars; kept here so a touch on the preview can
     * restore them after showing scale 0.
     */
    private float bigSmallScale = 0;
    private float upDownScale = 0;

    private DiscreteSeekBar bigSmallSeekBar;
    private DiscreteSeekBar upDownSeekBar;
    private TextView bigSmallText;
    private TextView upDownText;

    private LinearLayout applyCancelLayout;
    private LinearLayout progressTextLayout;
    private TitleBar toolbar;
    private ImageView applyButton;
    private ImageView cancelButton;

    private FaceResizeLayout limitView;
    private Rect limitRect;

    /**
     * Converts the circle into coordinates normalised to limitRect. With limitRect
     * (0,100,1000,1100), centre (500,300) and distance 200, x = 0.5, y = 0.2 and size = 0.2. Size
     * is divided by width on both axes.
     */
    private void applyFilterParams(CircleFilter filter) {
        int height = limitRect.bottom - limitRect.top;
        int width = limitRect.right - limitRect.left;
        int[] center = limitView.getPosition();
        float x = (center[0] - limitRect.left) / (float)width;
        float y = (center[1] - limitRect.top) / (float)height;
        float size = (float) limitView.getDistance() / width;
        filter.setCircle(x, y, size);

    }

    /**
     * Runs after the container is laid out, so the circle is placed against real view bounds.
     */
    private class CenterRunnable implements Runnable {
        private final int centerX;
        private final int centerY;

        CenterRunnable(int centerX, int centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }

        public void run() {
            // Checking the parent adds the circle only once. Android throws if a view that already
            // has a parent is added again.
            if (limitView.getParent() == null) {
                getContainer().addView(limitView);
            }
            limitView.moveTo(centerX, centerY);
        }
    }


    /**
     * Relies on setup() having bound the filter view, because getViewRectOnScreen and
     * setTouchTarget both use it.
     */
    private void initViews() {
        applyCancelLayout = (LinearLayout) getContainer().findViewById(R.id.ll_apply_cancel);
        progressTextLayout = (LinearLayout) getContainer().findViewById(R.id.ll_progress_text);

        bigSmallText = (TextView) getContainer().findViewById(R.id.tv_big_small_progreess);
        upDownText = (TextView) getContainer().findViewById(R.id.tv_up_down_progreess);
        Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "font/FunctionPro-Medium.otf");
        bigSmallText.setTypeface(tf);
        bigSmallText.setTextSize(12f);
        upDownText.setTypeface(tf);
        upDownText.setTextSize(12f);

        applyButton = (ImageView) getContainer().findViewById(R.id.imgv_apply);
        applyButton.setOnClickListener(this);
        cancelButton = (ImageView) getContainer().findViewById(R.id.imgv_cancel_task);
        cancelButton.setOnClickListener(this);

        bigSmallSeekBar = (DiscreteSeekBar) getContainer().findViewById(R.id.sb_big_small);
        // Progress 50 is the neutral position, which the transformer below shows as 0.
        bigSmallSeekBar.setProgress(50);
        bigSmallSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Maps raw progress to the signed percent shown on the bubble: 50 -> 0, 75 -> 50,
                // 25 -> -50.
                return (int) (((value - 50) / 50f) * 100);
            }
        });
        bigSmallSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                startEditing();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean b) {
                onSeekBarProgress(discreteSeekBar, value, b);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                refreshFilterView();
            }
        });

        upDownSeekBar = (DiscreteSeekBar) getContainer().findViewById(R.id.sb_up_down);
        upDownSeekBar.setProgress(50);
        upDownSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return (int) (((value - 50) / 50f) * 100);
            }
        });
        upDownSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                startEditing();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean b) {
                onSeekBarProgress(discreteSeekBar, value, b);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                refreshFilterView();
            }
        });

        // getViewRectOnScreen returns a shared Rect, so limitRect stays the same object across
        // later refreshes.
        limitRect = getViewRectOnScreen();
        // The layout receives the larger of the rectangle's width and height as its second size
        // argument.
        limitView = new FaceResizeLayout(getActivity(), 0, Math.max(limitRect.right - limitRect.left, limitRect.bottom - limitRect.top));
        limitView.setLimitArea(limitRect);
        getContainer()
                .post(new CenterRunnable((limitRect.right - limitRect.left) / 2 + limitRect.left, (limitRect.bottom - limitRect.top) / 5 + limitRect.top));

        // Starts in circle-placing mode, with container touches driving limitView.
        setTouchTarget(false);
    }

    /**
     * visible is true when an edit starts. The circle is then hidden and both bars are reset to
     * neutral so the new filter starts from 0.
     */
    private void setPanelVisible(boolean visible) {
        if (visible) {
            limitView.setVisibility(View.GONE);
            bigSmallSeekBar.setProgress(50);
            upDownSeekBar.setProgress(50);
            toolbar.setDoneButtonAble(true);
            toolbar.setMode(TitleBar.MODE_LIGHT);
        } else {
            limitView.setVisibility(View.VISIBLE);
            toolbar.setMode(TitleBar.MODE_FULL);
        }
    }

    /**
     * Exactly one of the two views receives this fragment's touches; the other gets a null
     * listener.
     */
    private void setTouchTarget(boolean filterViews) {
        if (filterViews) {
            getFilterView().setOnTouchListener(this);
            getContainer().setOnTouchListener(null);
        } else {
            getFilterView().setOnTouchListener(null);
            getContainer().setOnTouchListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept and reused, so a recreated view does not repeat initViews or
        // rebuild the title bar.
        if (getContainer() == null) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_stretch_face, null, false);
            setContainer(layout);

            getImageContainer().setUseBottomToolbar(true);

            toolbar = new TitleBar(getActivity());
            ((CustomActionBarActivity) getActivity()).setCustomActionBar(toolbar);
            toolbar.setDefaultTitle("small face");
            toolbar.setOnClickListener(this);
            toolbar.setDoneButtonAble(false);

            initViews();
        }

        return getContainer();
    }

    /**
     * Both bars use the same mapping. For example, value 25 gives -50%, shown in the title, and a
     * scale of -0.5. Outside an edit, only the stored scale changes.
     */
    public void onSeekBarProgress(DiscreteSeekBar view, int value, boolean init) {
        switch (view.getId()) {
            case R.id.sb_big_small: {
                int percent = (int) (((value - 50) / 50f) * 100);
                toolbar.setTitle(percent + "%");
                bigSmallScale = percent / 100f;
                if (filter != null) {
                    filter.setBigSmallScale(bigSmallScale);
                }
                getFilterView().invalidate();
                break;
            }
            case R.id.sb_up_down: {
                int percent = (int) (((value - 50) / 50f) * 100);
                toolbar.setTitle(percent + "%");
                upDownScale = percent / 100f;
                if (filter != null) {
                    filter.setUpDownScale(upDownScale);
                }
                getFilterView().invalidate();
                break;
            }
        }
    }

    /**
     * Starting an edit creates a fresh CircleFilter from the current circle and image. Ending it
     * sets filter to null either way.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (this.editing) {
            filter = new CircleFilter(getActivity().getApplicationContext());
            applyFilterParams(filter);

            filter.setBitmap(getFilterView().getImageBitmap());
            getFilterView().setFilter(filter);
        } else {
            // When applied, ownership of the filter passes to the history. Otherwise the preview
            // shows the result without it and the filter is released here.
            if (applied) {
                getFilterProcessor().addFilter(filter);
                getFilterView().applyFilter();
            } else {
                getFilterView().showResult();
                filter.onRelease();
            }

            // With nothing in the history, there is nothing to confirm, so Done is disabled.
            if (getFilterProcessor().getFilterCount() == 0) {
                toolbar.setDoneButtonAble(false);
            }
            filter = null;
        }
        setPanelVisible(this.editing);

        setTouchTarget(this.editing);
    }

    /**
     * During an edit this cancels it: applied is cleared first so setEditing discards the filter,
     * and false is returned. Otherwise it leaves the screen and returns true.
     */
    @Override public boolean consumeBack() {
        if (editing) {
            applied = false;
            setEditing(false);
            bigSmallSeekBar.setProgress(50);
            upDownSeekBar.setProgress(50);

            applyCancelLayout.setVisibility(View.INVISIBLE);
            progressTextLayout.setVisibility(View.VISIBLE);
            return false;
        }

        // An unfinished history is dropped: a copy of its original bitmap is shown on screen, then
        // the history is destroyed. A finished one saves the current image.
        if (getFilterProcessor() != null && !getFilterProcessor().isFinished()) {
            Bitmap bitmap = this.captureFilterBitmap();
            if (bitmap != null) {
                getFilterView().setScreenBitmap(bitmap);
            }

            releaseFilterProcessor();
        } else if (getFilterProcessor() != null) {
            getFilterProcessor().saveLast(getActivity(), getFilterView().getImageBitmap());
        }

        return true;
    }

    /**
     * The guard keeps a second drag on either bar from creating another filter while one is open.
     */
    public void startEditing() {
        if (!editing) {
            setEditing(true);
            applyCancelLayout.setVisibility(View.VISIBLE);
            progressTextLayout.setVisibility(View.INVISIBLE);
        }
    }


    public void refreshFilterView() {
        getFilterView().invalidate();
    }

    /**
     * Rendering is resumed and paused only while an edit holds a filter.
     */
    public void onResume() {
        super.onResume();
        if (filter != null) {
            filter.resumeRender();
        }
    }

    public void onPause() {
        super.onPause();
        if (filter != null) {
            filter.pauseRender();
        }
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                getActivity().onBackPressed();
                break;
            // Done during an edit commits like Apply but keeps the bar positions. Outside an edit
            // it finishes the history and leaves.
            case R.id.imgv_done:
                if (editing) {
                    applied = true;
                    // The rectangle is refreshed before the filter is committed.
                    limitRect = getViewRectOnScreen();
                    setEditing(false);
                    applyCancelLayout.setVisibility(View.INVISIBLE);
                    progressTextLayout.setVisibility(View.VISIBLE);
                } else {
                    getFilterProcessor().finish();
                    getActivity().onBackPressed();
                }
                break;
            case R.id.imgv_apply:
                applied = true;
                limitRect = getViewRectOnScreen();
                setEditing(false);

                // The bars must be read before being reset to 50, because setEditing(false) leaves
                // them untouched. A progress of 80 shows 60% in the label.
                int bigSmallProgress = bigSmallSeekBar.getProgress();
                int percent = (int) (((bigSmallProgress - 50) / 50f) * 100);
                bigSmallText.setText("" + percent + "%");
                bigSmallSeekBar.setProgress(50);

                int upDownProgress = upDownSeekBar.getProgress();
                int percentUpDown = (int) (((upDownProgress - 50) / 50f) * 100);
                upDownText.setText("" + percentUpDown + "%");
                upDownSeekBar.setProgress(50);

                applyCancelLayout.setVisibility(View.INVISIBLE);
                progressTextLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.imgv_cancel_task:
                consumeBack();
                break;
        }

    }


    /**
     * Always returns true, so each gesture is consumed by whichever view has this listener.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (view == this.getFilterView()) {
            if (filter != null) {
                switch (event.getAction()) {
                    // Pressing on the preview sets both scales to 0 to show the unmodified image.
                    // Releasing restores the stored scales.
                    case MotionEvent.ACTION_DOWN:
                        if (filter != null) {
                            filter.setBigSmallScale(0);
                            filter.setUpDownScale(0);
                            getFilterView().invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (filter != null) {
                            filter.setBigSmallScale(bigSmallScale);
                            filter.setUpDownScale(upDownScale);
                            getFilterView().invalidate();
                        }
                        break;
                }
            }
        }else {
            // Container touches move or resize the circle only while it is shown, that is, outside
            // an edit.
            if (limitView.getVisibility() == View.VISIBLE) {
                limitView.onTouch(view, event);
            }
        }
        return true;
    }
}
