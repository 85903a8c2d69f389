package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welnetro.hangjia.R;

/**
 * HDCoverFlow provides a convenient way to browse through 3D images and is based
 * on the Android Gallery widget.
 */
public class HDCoverFlowView extends Gallery
{

	private Camera	mCamera	= new Camera();

	private int		mMaxRotationAngle	= 70;
	private int		mMaxZoom			= -110;

	private int		mCenterOfGallery;

	public float	imageWidth;

	public float	imageHeight;

	public HDCoverFlowView(Context context)
	{
		super(context);
		// Without this, getChildStaticTransformation is never called and children draw flat. This
		// constructor skips parseAttributes, so imageWidth and imageHeight stay 0.
		this.setStaticTransformationsEnabled(true);
	}

	public HDCoverFlowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parseAttributes(context, attrs);

		this.setStaticTransformationsEnabled(true);
	}

	public HDCoverFlowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		parseAttributes(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	/**
	 * Recomputes the center of the gallery whenever the size of this view changes.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// getWidth already reports the new size here, so the stored center is current.
		mCenterOfGallery = getCenterOfGallery();

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #android.widget.Gallery.onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	 *      float velocityY))
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// 20 dp converted to pixels and rounded; at density 1.5 that is 30 px.
		int FLINGTHRESHOLD = (int)(20.00f * getResources().getDisplayMetrics().density + 0.5f);
		int SPEED = 300;

		// Every fling past the threshold scrolls at the same 300 px/s in its direction. Slower
		// flings pass through unchanged.
		if (velocityX > FLINGTHRESHOLD)
		{
			return super.onFling(e1, e2, SPEED, velocityY);
		}
		else if (velocityX < -FLINGTHRESHOLD)
		{
			return super.onFling(e1, e2, -SPEED, velocityY);
		}
		else
		{
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #android.widget.Gallery.getChildStaticTransformation(View child, Transformation t) 
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{

		final int widthOfChild = child.getWidth();
		final int centerOfChild = child.getLeft() + widthOfChild / 2;
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (centerOfChild == mCenterOfGallery)
		{
			// The cast needs every child to be an ImageView.
			transformImageBitmap((ImageView)child, t, 0);
		}
		else
		{
			// A child one width off center gets 70 degrees and a child half a width off gets 35.
			// Anything farther is clamped to ±70.
			rotationAngle = (int)(((float)(mCenterOfGallery - centerOfChild) / widthOfChild) * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle)
			{
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}

			transformImageBitmap((ImageView)child, t, rotationAngle);
		}

		// Returning true makes Gallery apply t to the child.
		return true;
	}

	/**
	 * This is called during layout when the size of this view has changed.
	 * 
	 * @return the center of this HDCoverFlowView.
	 */
	private int getCenterOfGallery()
	{
		// Midpoint of the padded area. For example, width 480 with padding 10 left and 30 right
		// gives 440/2 + 10 = 230.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	/**
	 * Transform the Image Bitmap by the Angle passed
	 * 
	 * @param child the ImageView whose bitmap we want to rotate
	 * @param t transformation
	 * @param rotationAngle the Angle by which to rotate the Bitmap
	 */
	private void transformImageBitmap(ImageView child, Transformation t, int rotationAngle)
	{
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		// Reads the layout params, not the measured size. Children need exact sizes, because
		// MATCH_PARENT and WRAP_CONTENT are negative and would misplace the pivot.
		final int height = child.getLayoutParams().height;
		final int width = child.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		// As the angle of the view gets less, zoom in
		mCamera.translate(0.0f, 0.0f, 0.0f);
		if (rotation < mMaxRotationAngle)
		{
			// Rotation 0 moves the child -110 toward the viewer and rotation 60 moves it -20. At
			// the clamped 70 there is no zoom.
			float zoomAmount = (float)(mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}

		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Shifting to the center and back makes the rotation pivot on the child's center, not its
		// top-left corner.
		imageMatrix.preTranslate(-(width / 2.0f), -(height / 2.0f));
		imageMatrix.postTranslate((width / 2.0f), (height / 2.0f));
		// Pairs with save so camera changes don't build up from one child to the next.
		mCamera.restore();
	}

	/**
	 * Get the values from the XML Attributes
	 */
	private void parseAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HDCoverFlow);
		try
		{
			// Indexes 0 and 1 rely on the entry order in R.styleable.HDCoverFlow. Unset attributes
			// default to 480 and 320 px.
			imageWidth = a.getDimension(0, 480);
			imageHeight = a.getDimension(1, 320);
		}
		finally
		{
			// Recycled in finally so the TypedArray is returned even if a read throws.
			a.recycle();
		}
	}
}
