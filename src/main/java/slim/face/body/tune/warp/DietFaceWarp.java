/*
 * Each frame, rewrites the base renderer's source positions from the unmoved grid, then delegates
 * the draw. Points within half the bitmap width of the centre are displaced by fixed fractions
 * scaled by range. Farther points are displaced by the same terms times a ratio that falls with
 * distance.
 */
package slim.face.body.tune.warp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class DietFaceWarp extends WarpRenderer {

    /**
     * Multiplies every displacement; at 0 each point keeps its grid position.
     */
    private float range = 1.0f;

    public DietFaceWarp(Context context, Bitmap bitmap) {
    	super(context, bitmap);
	}

	public float getRange() {
		return range;
	}

	public void setRange(float range) {
		this.range = range;
	}

	@Override
	public void onDrawFrame(GL10 gl){
		Log.d("tw", "render GLDietFaceWarp");
		
		float bitmapWidth = bitmapSize[0];
		float bitmapHeight = bitmapSize[1];
		float centerX = bitmapWidth / 2;
		float centerY = bitmapHeight / 2;
		
		int pointCount = getPointCount();
		float[] pixels = getGridPixels();
		float[] sources = getSourcePixels();
		// Each frame starts again from the untouched grid pixels, so displacements never pile up
		// across frames.
		for(int i = 0; i < pointCount; i+=2){
			float x = pixels[i];
			float y = pixels[i+1];
			
			float dx = Math.abs(centerX - x);
			float dy = Math.abs(centerY - y);
			
			float distance = (float)Math.sqrt(dx * dx + dy * dy);
			
			float newx = x;
			float newy = y;

			// Example: a 400x600 bitmap has its centre at (200,300). Point (100,300) lies 100
			// away, inside the circle, and at range 1 becomes (93.5, 312).
			if (distance < centerX) {
				newx = newx - (centerX - x) * 0.065f * range;
				newy = newy + (bitmapHeight - y) * 0.04f * range;

			} else {
				// points outside the central circle are moved less the farther away they are
				float ratio = centerX / distance / 2;
				// Example: point (20,60) lies 300 from the centre, so ratio = 200/300/2 = 1/3, and
				// it becomes about (16.1, 67.2).
				newx = newx - (centerX - x) * 0.065f * ratio * range;
				newy = newy + (bitmapHeight - y) * 0.04f * ratio * range;
			}
			
			sources[i] = newx;
			sources[i+1] = newy;
		}
		
		// The base draw normalizes the values written into sources and uploads them.
		super.onDrawFrame(gl);
	}
}
