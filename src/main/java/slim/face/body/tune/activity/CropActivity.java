/*
 * Lets the user crop an image before it is edited. onCreate reads a source Uri and
 * CropImageOptions from the starting Intent and starts an asynchronous load into CropImageView.
 * The load result arrives in onSetImageUriComplete, which applies the options' initial crop
 * rectangle and rotation. Buttons pick a free or fixed aspect ratio, rotate in 90-degree steps, or
 * mirror the bitmap. Done saves the crop asynchronously, and onCropImageComplete then opens
 * EditActivity with the saved file's path; a failed load or save finishes the activity with an
 * error result.
 */
package slim.face.body.tune.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.crop.CropImage;
import slim.face.body.tune.crop.CropImageOptions;
import slim.face.body.tune.crop.CropImageView;
import slim.face.body.tune.prefs.AppPrefs;
import slim.face.body.tune.utils.FilePathResolver;

public class CropActivity extends Activity implements CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnCropImageCompleteListener {
    @BindView(R.id.crop_image_view)
    CropImageView mCropImageView;

    @BindView(R.id.imgv_cancel)
    ImageView mImgvCancel;
    @BindView(R.id.imgv_done)
    ImageView mImgvDone;
    @BindView(R.id.imgv_rotate_left)
    ImageView mImgvRotateLeft;
    @BindView(R.id.imgv_rotate_right)
    ImageView mImgvRotateRight;
    @BindView(R.id.imgv_flip_horizontal)
    ImageView mImgvFlipHorizontal;
    @BindView(R.id.imgv_flip_vertical)
    ImageView mImgvFlipVertical;

    @BindView(R.id.btn_rate_1x1)
    Button mBtnRate11;
    @BindView(R.id.btn_rate_3x2)
    Button mBtnRate32;
    @BindView(R.id.btn_rate_4x3)
    Button mBtnRate43;
    @BindView(R.id.btn_rate_4x6)
    Button mBtnRate46;
    @BindView(R.id.btn_rate_5x7)
    Button mBtnRate57;
    @BindView(R.id.btn_rate_8x10)
    Button mBtnRate810;
    @BindView(R.id.btn_rate_16x9)
    Button mBtnRate169;
    @BindView(R.id.btn_rate_free)
    Button mBtnRateFree;

    /**
     * Holds the loaded image's Uri until a crop is saved; openEditor resolves whatever it holds at
     * that point.
     */
    private Uri sourceUri;

    /**
     * Read once from the Intent. onSetImageUriComplete, cropImage and getOutputUri use it without
     * a null check, so the starting Intent must carry it.
     */
    private CropImageOptions options;

    /**
     * Has only two values, so flipBitmap's last branch is reached only for a null direction.
     */
    private enum FlipDirection {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Builds a mirrored copy with a scale matrix. HORIZONTAL negates the y scale, which mirrors
     * rows top to bottom; VERTICAL negates the x scale, which mirrors columns left to right.
     * Bitmap.createBitmap over the full width and height, with filtering on, returns a new bitmap
     * of the same size.
     */
    private Bitmap flipBitmap(Bitmap src, FlipDirection type) {
        Matrix matrix = new Matrix();

        if (type == FlipDirection.HORIZONTAL) {
            matrix.preScale(1.0f, -1.0f);

        } else if (type == FlipDirection.VERTICAL) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return src;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_cancel: {
                onBackPressed();
                break;
            }

            case R.id.imgv_done: {
                cropImage();
                break;
            }

            // Each ratio case selects its own button and deselects the other seven, so exactly one
            // ratio button shows as selected.
            case R.id.btn_rate_free: {
                mCropImageView.setFixedAspectRatio(false);

                mBtnRateFree.setSelected(true);
                mBtnRate11.setSelected(false);
                mBtnRate32.setSelected(false);
                mBtnRate43.setSelected(false);
                mBtnRate46.setSelected(false);
                mBtnRate57.setSelected(false);
                mBtnRate810.setSelected(false);
                mBtnRate169.setSelected(false);
                break;
            }

            case R.id.btn_rate_1x1: {
                mCropImageView.setFixedAspectRatio(true);
                // The pairs give width to height, mostly scaled by ten: 10:10 is 1:1, 30:20 is 1.5
                // (3:2), 160:90 is 16:9. 8:10 is passed unscaled, and 40:60 and 50:70 are taller
                // than wide.
                mCropImageView.setAspectRatio(10, 10);

                mBtnRateFree.setSelected(false);
                mBtnRate11.setSelected(true);
                mBtnRate32.setSelected(false);
                mBtnRate43.setSelected(false);
                mBtnRate46.setSelected(false);
                mBtnRate57.setSelected(false);
                mBtnRate810.setSelected(false);
                mBtnRate169.setSelected(false);
                break;
            }

            case R.id.btn_rate_3x2: {
                mCropImageView.setFixedAspectRatio(true);
                mCropImageView.setAspectRatio(30, 20);

                mBtnRateFree.setSelected(false);
                mBtnRate11.setSelected(false);
                mBtnRate32.setSelected(true);
                mBtnRate43.setSelected(false);
                mBtnRate46.setSelected(false);
                mBtnRate57.setSelected(false);
                mBtnRate810.setSelected(false);
                mBtnRate169.setSelected(false);
                break;
            }

            case R.id.btn_rate_4x3: {
                mCropImageView.setFixedAspectRatio(true);
                mCropImageView.setAspectRatio(40, 30);

                mBtnRateFree.setSelected(false);
                mBtnRate11.setSelected(false);
                mBtnRate32.setSelected(false);
                mBtnRate43.setSelected(true);
                mBtnRate46.setSelected(false);
                mBtnRate57.setSelected(false);
                mBtnRate810.setSelected(false);
                mBtnRate169.setSelected(false);
                break;
            }

            case R.id.btn_rate_4x6: {
                mCropImageView.setFixedAspectRatio(true);
                mCropImageView.setAspectRatio(40, 60);

                mBtnRateFree.setSelected(false);
                mBtnRate11.setSelected(false);
                mBtnRate32.setSelected(false);
                mBtnRate43.setSelected(false);
                mBtnRate46.setSelected(true);
                mBtnRate57.setSelected(false);
                mBtnRate810.setSelected(false);
                mBtnRate169.setSelected(false);
                break;
            }

            case R.id.btn_rate_5x7: {
                mCropImageView.setFixedAspectRatio(true);
                mCropImageView.setAspectRatio(50, 70);

                mBtnRateFree.setSelected(false);
                mBtnRate11.setSelected(false);
                mBtnRate32.setSelected(false);
                mBtnRate43.setSelected(false);
                mBtnRate46.setSelected(false);
                mBtnRate57.setSelected(true);
                mBtnRate810.setSelected(false);
                mBtnRate169.setSelected(false);
                break;
            }

            case R.id.btn_rate_8x10: {
                mCropImageView.setFixedAspectRatio(true);
                mCropImageView.setAspectRatio(8, 10);

                mBtnRateFree.setSelected(false);
                mBtnRate11.setSelected(false);
                mBtnRate32.setSelected(false);
                mBtnRate43.setSelected(false);
                mBtnRate46.setSelected(false);
                mBtnRate57.setSelected(false);
                mBtnRate810.setSelected(true);
                mBtnRate169.setSelected(false);
                break;
            }

            case R.id.btn_rate_16x9: {
                mCropImageView.setFixedAspectRatio(true);
                mCropImageView.setAspectRatio(160, 90);

                mBtnRateFree.setSelected(false);
                mBtnRate11.setSelected(false);
                mBtnRate32.setSelected(false);
                mBtnRate43.setSelected(false);
                mBtnRate46.setSelected(false);
                mBtnRate57.setSelected(false);
                mBtnRate810.setSelected(false);
                mBtnRate169.setSelected(true);
                break;
            }

            case R.id.imgv_rotate_left: {
                // Rotation is handed to CropImageView, and buildResultIntent later reads it back
                // with getRotatedDegrees.
                rotateImage(-90);
                break;
            }

            case R.id.imgv_rotate_right: {
                rotateImage(90);
                break;
            }

            case R.id.imgv_flip_horizontal: {
                // Takes the view's current bitmap, mirrors it in flipBitmap and sets the copy
                // back. Flips therefore compound: pressing the same button twice restores the
                // original orientation.
                mCropImageView.setImageBitmap(
                        flipBitmap(mCropImageView.getImageBitmap(), FlipDirection.HORIZONTAL));
                break;
            }

            case R.id.imgv_flip_vertical: {
                mCropImageView.setImageBitmap(
                        flipBitmap(mCropImageView.getImageBitmap(), FlipDirection.VERTICAL));
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        // Both extras use keys from CropImage. sourceUri goes straight to setImageUriAsync, whose
        // outcome comes back through onSetImageUriComplete.
        sourceUri = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);

        mCropImageView.setImageUriAsync(sourceUri);

        // One Typeface from assets is shared by all eight ratio buttons, each set to 11 sp.
        Typeface tfFunctionPro = Typeface.createFromAsset(getAssets(), "font/FunctionPro-Medium.otf");
        mBtnRateFree.setTypeface(tfFunctionPro);
        mBtnRate11.setTypeface(tfFunctionPro);
        mBtnRate32.setTypeface(tfFunctionPro);
        mBtnRate43.setTypeface(tfFunctionPro);
        mBtnRate46.setTypeface(tfFunctionPro);
        mBtnRate57.setTypeface(tfFunctionPro);
        mBtnRate810.setTypeface(tfFunctionPro);
        mBtnRate169.setTypeface(tfFunctionPro);
        mBtnRateFree.setTextSize(11f);
        mBtnRate11.setTextSize(11f);
        mBtnRate32.setTextSize(11f);
        mBtnRate43.setTextSize(11f);
        mBtnRate46.setTextSize(11f);
        mBtnRate57.setTextSize(11f);
        mBtnRate810.setTextSize(11f);
        mBtnRate169.setTextSize(11f);

        // Starts in free cropping with only the Free button selected, the same state the
        // btn_rate_free case sets.
        mCropImageView.setFixedAspectRatio(false);

        mBtnRateFree.setSelected(true);
        mBtnRate11.setSelected(false);
        mBtnRate32.setSelected(false);
        mBtnRate43.setSelected(false);
        mBtnRate46.setSelected(false);
        mBtnRate57.setSelected(false);
        mBtnRate810.setSelected(false);
        mBtnRate169.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        // Clears the displayed bitmap before the destroy is passed to the superclass.
        mCropImageView.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view is looked up on each resume. When AppPrefs reports active it is set to GONE;
        // otherwise a fresh AdRequest is loaded every time. The listener methods only call through
        // to AdListener.
        AdView mAdView = (AdView) findViewById(R.id.adsView);

        if (AppPrefs.getInstance().isActive()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both listeners are set in onStart, and onStop sets them back to null, so the view keeps
        // no listener reference to a stopped activity.
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCropImageView.setOnSetImageUriCompleteListener(null);
        mCropImageView.setOnCropImageCompleteListener(null);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            // The crop rectangle is applied only when one is set. The rotation is applied only
            // when it is 0 or more, so -1 leaves the loaded rotation as it is.
            if (options.initialCropWindowRectangle != null) {
                mCropImageView.setCropRect(options.initialCropWindowRectangle);
            }
            if (options.initialRotation > -1) {
                mCropImageView.setRotatedDegrees(options.initialRotation);
            }
        } else {
            // On a load error the activity finishes with a null Uri and a sample size of 1; there
            // is no bitmap to flip.
            setResultAndFinish(null, error, 1);
            return;
        }

        // Two VERTICAL flips in a row mirror the bitmap and then mirror it back, so the view ends
        // up showing a copy in the loaded orientation.
        mCropImageView.setImageBitmap(
                flipBitmap(mCropImageView.getImageBitmap(), FlipDirection.VERTICAL));

        mCropImageView.setImageBitmap(
                flipBitmap(mCropImageView.getImageBitmap(), FlipDirection.VERTICAL));
    }

    /**
     * A failed save finishes with the error, as a failed load does. Otherwise this replaces
     * sourceUri with the saved crop's Uri. The activity does not finish, so it stays in the back
     * stack under the editor.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        if (result.getError() != null) {
            setResultAndFinish(null, result.getError(), 1);
            return;
        }
        sourceUri = result.getUri();
        openEditor();
    }

    public void openEditor() {
        Intent intent = new Intent(this, EditActivity.class);
        // The editor receives a file system path under the "filePath" extra, which
        // FilePathResolver derives from sourceUri.
        intent.putExtra("filePath", FilePathResolver.getPath(App.getContext(), sourceUri));
        startActivity(intent);
    }

    protected void rotateImage(int degrees) {
        mCropImageView.rotateImage(degrees);
    }

    /**
     * The result code is RESULT_OK when error is null and 204 otherwise. finish() follows at once,
     * so callers return right after this call.
     */
    protected void setResultAndFinish(Uri uri, Exception error, int sampleSize) {
        boolean isSuccessful = error == null;
        setResult(isSuccessful ? Activity.RESULT_OK : 204,
                buildResultIntent(uri, error, sampleSize));
        finish();
    }

    protected Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {
        // Packs the view's current crop points, crop rectangle and rotation, together with the
        // given Uri, error and sample size, into a CropImage.ActivityResult. The first constructor
        // argument is null.
        CropImage.ActivityResult result = new CropImage.ActivityResult(null, uri, error, mCropImageView.getCropPoints(),
                mCropImageView.getCropRect(), mCropImageView.getRotatedDegrees(), sampleSize);
        Intent intent = new Intent();
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    protected void cropImage() {
        // With noOutputImage set, nothing is written and the activity finishes as a success with a
        // null Uri. Otherwise the save runs asynchronously with the options' format, quality and
        // requested size, and its outcome arrives in onCropImageComplete.
        if (options.noOutputImage) {
            setResultAndFinish(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            mCropImageView.saveCroppedImageAsync(outputUri, options.outputCompressFormat,
                    options.outputCompressQuality, options.outputRequestWidth, options.outputRequestHeight,
                    options.outputRequestSizeOptions);
        }
    }

    /**
     * Returns options.outputUri unless it equals Uri.EMPTY, so outputUri must not be null. For an
     * empty Uri, a new temp file whose name starts with "cropped" is made in the cache directory;
     * its suffix follows the format: JPEG gives ".jpg", PNG ".png", anything else ".webp".
     */
    protected Uri getOutputUri() {
        Uri outputUri = options.outputUri;
        boolean isEmpty = outputUri.equals(Uri.EMPTY);

        try {
            return isEmpty ? Uri.fromFile(File.createTempFile("cropped", options.outputCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" :
                    options.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp", getCacheDir())) :
                    outputUri;
        } catch (IOException e) {
            // Wraps the IOException in an unchecked exception, so neither getOutputUri nor
            // cropImage declares IOException.
            throw new RuntimeException("Failed to create temp file for output image", e);
        }
    }

}
