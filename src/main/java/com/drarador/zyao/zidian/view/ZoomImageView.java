/*
 * Shows a drawable that can be pinch-zoomed, double-tap zoomed, dragged and flung, and opens a
 * share popup on a long press. On the first global layout the image is fitted and centred, and the
 * scale bounds are derived from the fit scale. onTouch passes each event to the GestureDetector
 * (double tap), then the ScaleGestureDetector, then handles drag, fling and long press itself. All
 * of these change the single imageMatrix, and changes are applied with setImageMatrix.
 * ZoomRunnable and FlingRunnable animate that matrix by reposting themselves every 16 ms. The
 * popup's options call back into onClick, which forwards them to the hosting activity.
 */
package com.drarador.zyao.zidian.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.controller.SimpleImageActivity;
import com.drarador.zyao.zidian.controller.ZoomImageViewActivity;

/**
 * The view is its own listener for scale gestures, touches, layout passes and popup clicks, so all
 * state lives in the fields below.
 */
public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener,View.OnClickListener
{
	/**
	 * Lets onGlobalLayout fit the image only once, although layout passes repeat.
	 */
	private boolean initialized = false;
	private ScaleGestureDetector scaleDetector;
	private Matrix imageMatrix;
	/**
	 * These five bounds are MSCALE_X values of imageMatrix. They are zero until onGlobalLayout
	 * sets them.
	 */
	private float minScaleLimit;
	private float maxScaleLimit;
	private float minScale;
	private float midScale;
	private float maxScale;
	private GestureDetector gestureDetector;
	/**
	 * Pointer count of the previous event. A change resets the drag reference point, so adding or
	 * lifting a finger does not make the image jump.
	 */
	private int lastPointerCount;
	private boolean isAnimating;
	/**
	 * Set on each drag step and read by constrainTranslation, including during a fling.
	 */
	private boolean canMoveHorizontally;
	private boolean canMoveVertically;
	private VelocityTracker velocityTracker;
	private FlingRunnable flingRunnable;
	/**
	 * Averaged pointer position of the previous event. The long-press check also uses it as the
	 * finger's current position.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private int touchSlop;
	private boolean hasMoved;
	private long pressTime;
	/**
	 * True from ACTION_DOWN until ACTION_UP. The delayed long-press check acts only while it is
	 * still true.
	 */
	private boolean isLongPressPending;
	private float downX;
	private float downY;
	/**
	 * Created on the first long press and reused after that. Its content view is replaced each
	 * time.
	 */
	private PopupWindow sharePopupWindow;

	public ZoomImageView(Context context)
	{
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * MATRIX scale type is required, or setImageMatrix would not move the image. A double tap
	 * below midScale zooms to midScale around the tap point, otherwise back to minScale. With a
	 * fit scale of 0.5, a tap at 0.5 goes to 1.0 and a tap at 1.0 returns to 0.5.
	 */
	public ZoomImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
		imageMatrix = new Matrix();
		setOnTouchListener(this);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// Double taps are ignored while a zoom animation runs. ZoomRunnable clears the
				// flag when it reaches its target.
				if(isAnimating)
				{
					return true;
				}
				float x = e.getX();
				float y = e.getY();
				isAnimating = true;
				if(getScale() < midScale)
				{
					post(new ZoomRunnable(midScale, x, y));
				}
				else
				{
					post(new ZoomRunnable(minScale, x, y));
				}
				return true;
			}
		});
	}

	/**
	 * Uses Euclidean distance. With touchSlop 8, a move of (6, 6) has length about 8.49 and counts
	 * as a drag.
	 */
	private boolean exceedsTouchSlop(float moveX, float moveY)
	{
		double distance = Math.sqrt((moveX * moveX + moveY * moveY));
		return distance > touchSlop;
	}

	/**
	 * Both axis offsets must stay within 10 px, and the elapsed time must reach longTime.
	 */
	private boolean isLongPress(float startX, float startY, float moveX, float moveY, long pressTime, long upTime, long longTime)
	{
		final float distanceX = Math.abs(moveX - startX);
		final float distanceY = Math.abs(moveY - startY);
		if(distanceX <= 10 && distanceY <= 10)
		{
			// 移动小于10像素也被认为是长按
			return upTime - pressTime >= longTime;
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Registered on attach so that the first layout with a real size triggers the fitting.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	@Override
	public void onGlobalLayout()
	{
		// initialized is set before the drawable check. If there is no drawable at the first
		// layout, the matrix stays unchanged on later layouts.
		if(!initialized)
		{
			initialized = true;
		}
		else
		{
			return;
		}

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		float normalScale = 1f;
		// Double tap and release snap the scale into [1, 4] times the fit scale, with 2 times as the
		// double-tap step. A pinch may overshoot this to 0.25 times below and 20 times above, and
		// ACTION_UP animates it back.
		minScale = normalScale * 1;
		maxScale = normalScale * 4;
		midScale = normalScale * 2;
		minScaleLimit = minScale / 4;
		maxScaleLimit = maxScale * 5;

		Drawable drawable = getDrawable();
		if(drawable == null)
		{
			return;
		}
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		float scale = 1f;
		// Fit the image inside the view. For a 2000x500 image in a 1000x1500 view, the scale is
		// 1000/2000 = 0.5. An image that equals the view in both dimensions keeps the scale 1.
		if((imageWidth > viewWidth && imageHeight <= viewHeight))
		{
			scale = viewWidth * 1.0f / imageWidth;
		}
		if((imageWidth <= viewWidth && imageHeight > viewHeight))
		{
			scale = viewHeight * 1.0f / imageHeight;
		}
		if((imageWidth < viewWidth && imageHeight < viewHeight) || (imageWidth > viewWidth && imageHeight > viewHeight))
		{
			scale = Math.min(viewWidth * 1.0f / imageWidth, viewHeight * 1.0f / imageHeight);
		}
		minScale *= scale;
		midScale *= scale;
		maxScale *= scale;
		minScaleLimit *= scale;
		maxScaleLimit *= scale;
		// Centres the image at its natural size, then scales about the view centre, which keeps it
		// centred. For a 2000x500 image in a 1000x1500 view: translate (-500, 500), then scale 0.5
		// about (500, 750). The image ends at left 0 and top 625. The order matters: scaling first
		// would scale the offsets differently.
		int paddingX = (viewWidth / 2) - imageWidth / 2;
		int paddingY = (viewHeight / 2) - imageHeight / 2;
		imageMatrix.postTranslate(paddingX, paddingY);
		imageMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
		this.setImageMatrix(imageMatrix);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		// The factor is relative to the previous scale event. It is applied only if the product
		// stays inside the pinch limits in the direction of the zoom. For example, with limits
		// 0.125..10, at 9.8 a factor of 1.1 (10.78) is dropped entirely.
		float scale = detector.getScaleFactor();
		float currentScale = getScale();
		if(getDrawable() == null)
		{
			return true;
		}
		if((scale > 1 && currentScale * scale < maxScaleLimit) || (scale < 1 && currentScale * scale > minScaleLimit))
		{
			// Snaps a factor that would end past the upper limit, or within 0.01 of the lower one,
			// onto that limit exactly.
			if(currentScale * scale > maxScaleLimit + 0.01f)
			{
				scale = maxScaleLimit / currentScale;
			}
			if(currentScale * scale < minScaleLimit + 0.01f)
			{
				scale = minScaleLimit / currentScale;
			}
			imageMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
			// Scaling about the focus point can open gaps at the edges. centerImage closes them
			// before the matrix is applied.
			centerImage();
			this.setImageMatrix(imageMatrix);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{

	}

	/**
	 * Along each axis, an image at least as large as the view may leave no gap at its edges, and a
	 * smaller image is centred. For width 600 in a 1000 view with right at 700: deltaX = 500 - 700
	 * + 300 = 100, giving 200..800. This only edits imageMatrix, so callers must call
	 * setImageMatrix.
	 */
	private void centerImage()
	{
		if(getDrawable() == null)
		{
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		RectF matrixRectF = getMatrixRectF();
		float deltaX = 0;
		float deltaY = 0;
		if(matrixRectF.width() >= viewWidth)
		{
			if(matrixRectF.left > 0)
			{
				deltaX = -matrixRectF.left;
			}
			if(matrixRectF.right < viewWidth)
			{
				deltaX = viewWidth - matrixRectF.right;
			}
		}
		if(matrixRectF.height() >= viewHeight)
		{
			if(matrixRectF.top > 0)
			{
				deltaY = -matrixRectF.top;
			}
			if(matrixRectF.bottom < viewHeight)
			{
				deltaY = viewHeight - matrixRectF.bottom;
			}
		}
		if(matrixRectF.width() < viewWidth)
		{
			deltaX = viewWidth / 2f - matrixRectF.right;
			deltaX += matrixRectF.width() / 2f;
		}
		if(matrixRectF.height() < viewHeight)
		{
			deltaY = viewHeight / 2f - matrixRectF.bottom;
			deltaY += matrixRectF.height() / 2f;
		}
		imageMatrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// When the gesture detector reports an event as handled, such as a double tap, the scale
		// detector and the drag logic below skip it.
		if(gestureDetector.onTouchEvent(event))
		{
			return true;
		}
		scaleDetector.onTouchEvent(event);
		// Drags follow the centroid of all pointers. Fingers at (100, 200) and (300, 400) give
		// (200, 300).
		float x = 0f, y = 0f;
		final int pointerCount = event.getPointerCount();
		for(int i = 0; i < pointerCount; i++)
		{
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		if(lastPointerCount != pointerCount)
		{
			hasMoved = false;
			lastTouchX = x;
			lastTouchY = y;
		}
		lastPointerCount = pointerCount;
		RectF matrixRectF = getMatrixRectF();
		// getAction is unmasked, so secondary-pointer down and up events carry an index and match
		// no case here.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				velocityTracker = VelocityTracker.obtain();
				if(velocityTracker != null)
				{
					velocityTracker.addMovement(event);
				}
				if(flingRunnable != null)
				{
					flingRunnable.stop();
					flingRunnable = null;
				}
				hasMoved = false;
				// When the image is larger than the view, the ViewPager parent is stopped from
				// intercepting, so a drag pans instead of paging. The 0.01 allows for float error.
				if((matrixRectF.width() > getWidth() + 0.01f || matrixRectF.height() > getHeight() + 0.01f) && getParent() instanceof ViewPager)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				//长按判断
				isLongPressPending = true;
				// After 600 ms, if the finger has not lifted, isLongPress decides whether to show
				// the popup. downX and downY are assigned just below, before the runnable runs.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(isLongPressPending)
						{
							if(isLongPress(downX, downY, lastTouchX, lastTouchY, pressTime, event.getEventTime(), 600))
							{
								showSharePopup();
							}
						}
					}
				}, 600);
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
				if(velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Zero forces the next event to reset the reference point.
				lastPointerCount = 0;
				// A pinch may leave the scale outside minScale..maxScale, so it animates back
				// toward the view centre.
				if(getScale() < minScale)
				{
					post(new ZoomRunnable(minScale, getWidth() / 2, getHeight() / 2));
				}
				if(getScale() > maxScale)
				{
					post(new ZoomRunnable(maxScale, getWidth() / 2, getHeight() / 2));
				}
				if(hasMoved)
				{
					if(velocityTracker != null)
					{
						velocityTracker.addMovement(event);
						// Velocity is in pixels per second. It is negated because the scroller
						// tracks -left and -top, which grow as the image moves left or up.
						velocityTracker.computeCurrentVelocity(1000);
						float vX = velocityTracker.getXVelocity();
						float vY = velocityTracker.getYVelocity();
						flingRunnable = new FlingRunnable(getContext());
						flingRunnable.fling(getWidth(), getHeight(), (int) -vX, (int) -vY);
						post(flingRunnable);
					}
				}
				if(velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				isLongPressPending = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if((matrixRectF.width() > getWidth() + 0.01f || matrixRectF.height() > getHeight() + 0.01f) && getParent() instanceof ViewPager)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				float dx = x - lastTouchX;
				float dy = y - lastTouchY;
				// Once the slop is exceeded, hasMoved stays true until the next down or a change
				// in pointer count.
				if(!hasMoved)
				{
					hasMoved = exceedsTouchSlop(dx, dy);
				}
				if(hasMoved)
				{
					if(getDrawable() != null)
					{
						if(velocityTracker != null)
						{
							velocityTracker.addMovement(event);
						}
						canMoveHorizontally = true;
						canMoveVertically = true;
						// On an axis where the image is smaller than the view, movement is zeroed,
						// so the image stays centred there.
						if(matrixRectF.width() < getWidth())
						{
							canMoveHorizontally = false;
							dx = 0;
						}
						if(matrixRectF.height() < getHeight())
						{
							canMoveVertically = false;
							dy = 0;
						}
					}
					imageMatrix.postTranslate(dx, dy);
					constrainTranslation();
					this.setImageMatrix(imageMatrix);
				}
				lastTouchX = x;
				lastTouchY = y;
				break;
		}
		return true;
	}

	/**
	 * Pulls edges back on the axes flagged as movable, so no gap opens inside the view. Like
	 * centerImage, this only edits the matrix.
	 */
	private void constrainTranslation()
	{
		RectF matrixRectF = getMatrixRectF();
		float dx = 0;
		float dy = 0;
		int width = getWidth();
		int height = getHeight();
		if(canMoveHorizontally)
		{
			if(matrixRectF.left > 0)
			{
				dx = -matrixRectF.left;
			}
			if(matrixRectF.right < width)
			{
				dx = width - matrixRectF.right;
			}
		}
		if(canMoveVertically)
		{
			if(matrixRectF.top > 0)
			{
				dy = -matrixRectF.top;
			}
			if(matrixRectF.bottom < height)
			{
				dy = height - matrixRectF.bottom;
			}
		}
		imageMatrix.postTranslate(dx, dy);
	}

	/**
	 * Scroller coordinates are the image's offsets -left and -top, ranging from 0 to the size
	 * minus the view size. For a width of 3000 in a 1000 view with left at -500: start 500, range
	 * 0..2000. An axis that fits in the view is pinned to its start.
	 */
	private class FlingRunnable implements Runnable
	{
		private Scroller scroller;
		private int lastX;
		private int lastY;

		public FlingRunnable(Context context)
		{
			scroller = new Scroller(context);
		}

		public void stop()
		{
			scroller.forceFinished(true);
		}

		public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY)
		{
			RectF rect = getMatrixRectF();
			if(rect == null)
			{
				return;
			}
			final int startX = Math.round(-rect.left);
			final int minX, maxX, minY, maxY;
			if(rect.width() > viewWidth)
			{
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			}
			else
			{
				minX = maxX = startX;
			}
			final int startY = Math.round(-rect.top);
			if(rect.height() > viewHeight)
			{
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			}
			else
			{
				minY = maxY = startY;
			}
			lastX = startX;
			lastY = startY;
			// A newly constructed Scroller counts as finished, so when no fling starts here, run
			// returns at once.
			if(startX != maxX || startY != maxY)
			{
				scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
			}
		}

		@Override
		public void run()
		{
			if(scroller.isFinished())
			{
				return;
			}
			if(scroller.computeScrollOffset())
			{
				final int newX = scroller.getCurrX();
				final int newY = scroller.getCurrY();
				// A growing offset moves the image left or up, hence last minus new.
				imageMatrix.postTranslate(lastX - newX, lastY - newY);
				constrainTranslation();
				setImageMatrix(imageMatrix);
				lastX = newX;
				lastY = newY;
				postDelayed(this, 16);
			}
		}
	}

	/**
	 * Multiplies the scale by 7% per frame toward targetScale, then corrects once to hit it
	 * exactly. From 0.5 to 1.0, the 11th frame reaches about 1.052, and then a factor of 1/1.052
	 * lands on 1.0.
	 */
	private class ZoomRunnable implements Runnable
	{
		private float scaleStep;
		private float targetScale;
		private float focusX, focusY;

		public ZoomRunnable(float targetScale, float focusX, float focusY)
		{
			this.targetScale = targetScale;
			this.focusX = focusX;
			this.focusY = focusY;
			if(getScale() < targetScale)
			{
				scaleStep = 1.07f;
			}
			if(getScale() > targetScale)
			{
				scaleStep = 0.93f;
			}
		}

		@Override
		public void run()
		{
			imageMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
			centerImage();
			setImageMatrix(imageMatrix);
			final float currentScale = getScale();
			if((scaleStep > 1 && currentScale < targetScale) || (scaleStep < 1 && currentScale > targetScale))
			{
				postDelayed(this, 16);
			}
			else
			{
				float deltaScale = targetScale / currentScale;
				imageMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
				centerImage();
				setImageMatrix(imageMatrix);
				isAnimating = false;
			}
		}
	}

	/**
	 * Maps the drawable's intrinsic bounds through the matrix. With no drawable, it returns an
	 * empty rectangle at the origin rather than null.
	 */
	private RectF getMatrixRectF()
	{
		RectF rectF = new RectF();
		Drawable drawable = getDrawable();
		if(drawable != null)
		{
			rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			imageMatrix.mapRect(rectF);
		}
		return rectF;
	}

	/**
	 * MSCALE_X equals the zoom because this view only scales uniformly and translates, without
	 * rotation or skew.
	 */
	private float getScale()
	{
		return getMatrixValue(Matrix.MSCALE_X);
	}

	private float getMatrixValue(int whichOne)
	{
		float[] values = new float[9];
		imageMatrix.getValues(values);
		return values[whichOne];
	}

	private void showSharePopup()
	{
		// 震动,提示用户长按
		Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(150);
		View popupRootView = View.inflate(getContext(), R.layout.share_popup_menu, null);
		RelativeLayout weixinShareLayout = (RelativeLayout) popupRootView.findViewById(R.id.rl_weixin);
		RelativeLayout weiboShareLayout = (RelativeLayout) popupRootView.findViewById(R.id.rl_weibo);
		Button cancelButton = (Button) popupRootView.findViewById(R.id.bt_cancle);
		weixinShareLayout.setOnClickListener(this);
		weiboShareLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		popupRootView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sharePopupWindow.dismiss();
			}
		});
		Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		popupRootView.startAnimation(fadeInAnim);
		LinearLayout ll_popup = (LinearLayout) popupRootView.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in));
		if(sharePopupWindow == null)
		{
			sharePopupWindow = new PopupWindow(this);
			sharePopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			sharePopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			sharePopupWindow.setFocusable(true);
			sharePopupWindow.setOutsideTouchable(true);
		}
		sharePopupWindow.setContentView(popupRootView);
		sharePopupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
		sharePopupWindow.update();
	}

	/**
	 * Every popup option dismisses the window before acting.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.rl_weixin:
				sharePopupWindow.dismiss();
				shareToWeixin();
				break;
			case R.id.rl_weibo:
				sharePopupWindow.dismiss();
				shareToWeibo();
				break;
			case R.id.bt_cancle:
				sharePopupWindow.dismiss();
				break;
		}
	}

	/**
	 * 分享到微信
	 */
	private void shareToWeixin()
	{
		// Forwards to the hosting activity according to its type. Any other context does nothing.
		if(getContext() instanceof ZoomImageViewActivity)
		{
			((ZoomImageViewActivity) getContext()).openShareBoard();
		}
		else if(getContext() instanceof SimpleImageActivity)
		{
			((SimpleImageActivity) getContext()).shareImage();
		}
	}

	/**
	 * 分享到微博
	 */
	private void shareToWeibo()
	{
		// Calls onShareStart on ZoomImageViewActivity and saveImage on SimpleImageActivity. Any
		// other context does nothing.
		if(getContext() instanceof ZoomImageViewActivity)
		{
			((ZoomImageViewActivity) getContext()).onShareStart();
		}
		else if(getContext() instanceof SimpleImageActivity)
		{
			((SimpleImageActivity) getContext()).saveImage();
		}
	}
}
