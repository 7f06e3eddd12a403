/*
 * An on/off switch drawn from two background bitmaps and a slider bitmap, all read from XML
 * attributes and scaled to one size. Touch drives it: each move shifts the slider and calls
 * change(), which clamps it and updates the background live. Release calls changeState(), which
 * toggles on a tap and otherwise snaps to the nearer end, then notifies the listener. setChecked
 * sets the state from code without notifying.
 */
package com.daldavan.pekinghandline.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldavan.pekinghandline.R;

public class SlideSwitch extends View implements View.OnTouchListener {
	private Bitmap bgBitmapCheck, bgBitmapUncheck;
	private Context context;
	private Bitmap bgBmp, btnBmp;
	private Paint paint;
	private int mWidth, mbtWidth;
	private int juli; // 滑块可移动的最大距离
	private int mHeight;
	private int downX, lastX; // 按下的位置、上一次的位置
	private int dis; // 每次移动的距离
	private boolean switchState = false; // 记录开关的状态
	private int btnLeft = 0; // 记录滑块的左边
	private OnChangeListener mListener = null;

	public interface OnChangeListener {
		void onChange(SlideSwitch slideSwitch, boolean checkState);
	}

	/**
	 * Unlike the attribute constructor, this one neither registers the touch listener nor loads
	 * bitmaps or sizes.
	 */
	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		initAttrs(attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always reports the size fixed in initAttrs.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bgBmp, 0, 0, paint);
		canvas.drawBitmap(btnBmp, btnLeft, 0, paint);
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnTouchListener(this);
	}

	public void initAttrs(AttributeSet attrs) {
		TypedArray te = getContext().obtainStyledAttributes(attrs,
				R.styleable.SlideSwitch);
		int bgId = te.getResourceId(R.styleable.SlideSwitch_ss_bgChecked, 0);
		int bgId2 = te.getResourceId(R.styleable.SlideSwitch_ss_bgUnchecked, 0);
		int btnbgId = te.getResourceId(R.styleable.SlideSwitch_ss_btnBg, 0);
		bgBitmapCheck = BitmapFactory.decodeResource(getResources(), bgId);
		bgBitmapUncheck = BitmapFactory.decodeResource(getResources(), bgId2);
		btnBmp = BitmapFactory.decodeResource(getResources(), btnbgId);
		mWidth = (int) te.getDimension(R.styleable.SlideSwitch_ss_width, 0);
		mHeight = (int) te.getDimension(R.styleable.SlideSwitch_ss_height, 0);
		mbtWidth = (int) te.getDimension(R.styleable.SlideSwitch_ss_btnWidth, 0);
		// A dimension of 0 means the attribute was not set, so the width and height fall back to
		// the unchecked background's own size and the button width to the button bitmap's width.
		if (mWidth == 0) {
			mWidth = bgBitmapUncheck.getWidth();
		}
		if (mHeight == 0) {
			mHeight = bgBitmapUncheck.getHeight();
		}
		if (mbtWidth == 0) {
			mbtWidth = btnBmp.getWidth();
		}
		bgBitmapCheck = Bitmap.createScaledBitmap(bgBitmapCheck, mWidth,
				mHeight, true);
		bgBitmapUncheck = Bitmap.createScaledBitmap(bgBitmapUncheck, mWidth,
				mHeight, true);
		bgBmp = bgBitmapUncheck;
		btnBmp = Bitmap.createScaledBitmap(btnBmp, mbtWidth, mHeight, true);
		// Example: width 100 and button width 40 give juli 60, so the on/off threshold used
		// elsewhere is juli / 2 = 30.
		juli = mWidth - mbtWidth;
		te.recycle();// 回收
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			downX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			lastX = (int) event.getX();
			changeState();
			break;
		case MotionEvent.ACTION_MOVE:
			// dis is the change in x since the previous event, so adding it to btnLeft makes the
			// slider follow the finger step by step.
			dis = (int) (event.getX() - lastX);
			lastX = (int) event.getX();
			btnLeft += dis;
			change();
			break;

		default:
			break;
		}
		// Consuming every event, including DOWN, is what makes MOVE and UP reach this listener.
		return true;
	}

	/**
	 * 改变滑块的状态 true(选中) or false(未选)
	 * */
	public void changeState() {
		int x = lastX - downX;
		// For an int, this holds only when x is exactly 0, that is, a tap with no net movement.
		// The slider then jumps to the opposite end, and the snap below keeps that because btnLeft
		// is 0 or juli.
		if (x > -1 && x <= 0 || x < 1 && x >= 0) {
			if (switchState) {
				btnLeft = 0;
			} else {
				btnLeft = juli;
			}
			switchState = !switchState;
		}

		// Drag case with juli 60: btnLeft 35 snaps to 60 and on, while 29 snaps to 0 and off. juli
		// / 2 uses integer division, so 61 also gives 30.
		if (btnLeft >= juli / 2) {
			btnLeft = juli;
			switchState = true;
		} else if (btnLeft < juli / 2) {
			btnLeft = 0;
			switchState = false;
		}
		if (switchState) {
			bgBmp = bgBitmapCheck;
		} else {
			bgBmp = bgBitmapUncheck;
		}
		// Called on every release, even when the state did not change.
		if (mListener != null) {
			mListener.onChange(this, switchState);
		}
		invalidate();
		dis = 0;
	}

	/**
	 * 改变滑块的状态 true(选中) or false(未选)
	 * */
	public void change() {
		// Clamps btnLeft to the range 0 to juli and tracks the state during a drag, but does not
		// call the listener.
		if (btnLeft > juli) {
			btnLeft = juli;
		}
		if (btnLeft < 0) {
			btnLeft = 0;
		}
		if (btnLeft >= juli / 2) {
			switchState = true;
		} else if (btnLeft < juli / 2) {
			switchState = false;
		}
		if (switchState) {
			bgBmp = bgBitmapCheck;
		} else {
			bgBmp = bgBitmapUncheck;
		}
		invalidate();
	}

	/**
	 * 读取开关的状态 true(选中) or false
	 * 
	 * @return
	 */
	public boolean getChecked() {
		return switchState;
	}

	/**
	 * 设置开关的状态 true(选中) or false
	 * 
	 * @param check
	 */
	public void setChecked(boolean check) {
		if (check) {
			btnLeft = juli;
			switchState = true;
			bgBmp = bgBitmapCheck;
		} else {
			btnLeft = 0;
			switchState = false;
			bgBmp = bgBitmapUncheck;
		}
		invalidate();
	}

	/**
	 * 增加监听器
	 * */
	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public void removeChangeListener() {
		mListener = null;
	}

}
