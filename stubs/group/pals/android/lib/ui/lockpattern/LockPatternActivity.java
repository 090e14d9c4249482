/*
 * Stand-in for the group.pals lock pattern library's LockPatternActivity: a 3x3 pattern lock
 * screen built in code. Create mode asks for a pattern twice and returns it; compare mode
 * returns RESULT_OK only for the pattern it was given.
 */
package group.pals.android.lib.ui.lockpattern;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltato.gallery.util.Md5;

/**
 * The pattern travels as a char[] in {@link #EXTRA_PATTERN}: the md5 (32 lowercase hex digits)
 * of the drawn dots' indices written one after another, dots numbered 0 to 8 row by row from the
 * top left (the pattern top row then centre is md5("0124")). Create mode returns that form;
 * compare mode expects that same form, so the caller stores and hands back what it got.
 */
public class LockPatternActivity extends Activity {
	public static final String ACTION_CREATE_PATTERN = "group.pals.android.lib.ui.lockpattern.create_pattern";
	public static final String ACTION_COMPARE_PATTERN = "group.pals.android.lib.ui.lockpattern.compare_pattern";
	public static final String EXTRA_PATTERN = "group.pals.android.lib.ui.lockpattern.pattern";
	public static final String EXTRA_PATTERN_INVISIBLE = "group.pals.android.lib.ui.lockpattern.pattern_invisible";
	private static final int MIN_DOTS = 4;

	private TextView mTextTitle;
	private TextView mTextInfo;
	private PatternView mPatternView;
	private boolean mIsCreate;
	private String mFirstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsCreate = !ACTION_COMPARE_PATTERN.equals(getIntent().getAction());
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(padding, padding, padding, padding);
		root.setBackgroundColor(Color.BLACK);

		mTextTitle = new TextView(this);
		mTextTitle.setTextColor(Color.WHITE);
		mTextTitle.setTextSize(20);
		mTextTitle.setGravity(Gravity.CENTER);
		root.addView(mTextTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mTextInfo = new TextView(this);
		mTextInfo.setTextColor(Color.RED);
		mTextInfo.setGravity(Gravity.CENTER);
		mTextInfo.setPadding(0, padding / 2, 0, padding);
		root.addView(mTextInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mPatternView = new PatternView(this);
		mPatternView.mInvisible = getIntent().getBooleanExtra(EXTRA_PATTERN_INVISIBLE, false);
		root.addView(mPatternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		mTextTitle.setText(mIsCreate ? "Draw an unlock pattern" : "Draw your unlock pattern");
	}

	/**
	 * Called by the pattern view when a drawing ends, with the dot indices as "0124".
	 */
	void onPatternDrawn(String dots) {
		if (dots.length() < MIN_DOTS) {
			refuse("Connect at least " + MIN_DOTS + " dots. Try again.");
			return;
		}
		if (!mIsCreate) {
			char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
			if (expected != null && Md5.md5(dots).equals(new String(expected))) {
				setResult(RESULT_OK);
				finish();
			} else {
				refuse("Wrong pattern. Try again.");
			}
		} else if (mFirstPattern == null) {
			mFirstPattern = dots;
			mTextTitle.setText("Draw the pattern again to confirm");
			mTextInfo.setText("");
			mPatternView.clear();
		} else if (mFirstPattern.equals(dots)) {
			Intent data = new Intent();
			data.putExtra(EXTRA_PATTERN, Md5.md5(dots).toCharArray());
			setResult(RESULT_OK, data);
			finish();
		} else {
			refuse("The patterns do not match. Try again.");
		}
	}

	/**
	 * Shows why the pattern was refused; in create mode the user starts over.
	 */
	private void refuse(String message) {
		if (mIsCreate) {
			mFirstPattern = null;
			mTextTitle.setText("Draw an unlock pattern");
		}
		mTextInfo.setText(message);
		mPatternView.mWrong = true;
		mPatternView.invalidate();
	}

	/**
	 * The 3x3 grid. Dot i sits at the centre of cell (column i % 3, row i / 3) of the view split
	 * into three equal columns and rows, so a touch at ((col + 0.5) * width / 3,
	 * (row + 0.5) * height / 3) hits it. A dot is taken once; a stroke straight across a dot not
	 * yet taken takes it too.
	 */
	public static class PatternView extends View {
		private final ArrayList<Integer> mDots = new ArrayList<Integer>();
		private final Paint mPaintDot = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean mInvisible;
		private boolean mWrong;
		private boolean mDrawing;
		private float mLastX, mLastY;

		public PatternView(Context context) {
			super(context);
			mPaintLine.setStyle(Paint.Style.STROKE);
			mPaintLine.setStrokeCap(Paint.Cap.ROUND);
			mPaintLine.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			int side = width == 0 ? height : height == 0 ? width : Math.min(width, height);
			setMeasuredDimension(side, side);
		}

		void clear() {
			mDots.clear();
			mWrong = false;
			mDrawing = false;
			invalidate();
		}

		private float centerX(int dot) {
			return (dot % 3 + 0.5f) * getWidth() / 3f;
		}

		private float centerY(int dot) {
			return (dot / 3 + 0.5f) * getHeight() / 3f;
		}

		private void hit(float x, float y) {
			if (getWidth() == 0 || getHeight() == 0) {
				return;
			}
			int col = (int) (x * 3 / getWidth());
			int row = (int) (y * 3 / getHeight());
			if (col < 0 || col > 2 || row < 0 || row > 2) {
				return;
			}
			int dot = row * 3 + col;
			float radius = Math.min(getWidth(), getHeight()) / 3f * 0.4f;
			if (mDots.contains(dot) || Math.hypot(x - centerX(dot), y - centerY(dot)) > radius) {
				return;
			}
			if (!mDots.isEmpty()) {
				int last = mDots.get(mDots.size() - 1);
				int midRow = last / 3 + row, midCol = last % 3 + col;
				if (midRow % 2 == 0 && midCol % 2 == 0 && !mDots.contains(midRow / 2 * 3 + midCol / 2)) {
					mDots.add(midRow / 2 * 3 + midCol / 2);
				}
			}
			mDots.add(dot);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clear();
				mDrawing = true;
				hit(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDrawing) {
					return false;
				}
				for (int i = 0; i < event.getHistorySize(); i++) {
					hit(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				hit(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				if (!mDrawing) {
					return false;
				}
				hit(event.getX(), event.getY());
				mDrawing = false;
				StringBuilder dots = new StringBuilder();
				for (int dot : mDots) {
					dots.append(dot);
				}
				if (getContext() instanceof LockPatternActivity) {
					((LockPatternActivity) getContext()).onPatternDrawn(dots.toString());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clear();
				break;
			default:
				return false;
			}
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float radius = Math.min(getWidth(), getHeight()) / 3f * 0.08f;
			boolean showTrace = !mInvisible;
			int traceColor = mWrong ? Color.RED : Color.CYAN;
			mPaintLine.setColor(traceColor);
			if (showTrace) {
				for (int i = 1; i < mDots.size(); i++) {
					canvas.drawLine(centerX(mDots.get(i - 1)), centerY(mDots.get(i - 1)),
							centerX(mDots.get(i)), centerY(mDots.get(i)), mPaintLine);
				}
				if (mDrawing && !mDots.isEmpty()) {
					int last = mDots.get(mDots.size() - 1);
					canvas.drawLine(centerX(last), centerY(last), mLastX, mLastY, mPaintLine);
				}
			}
			for (int dot = 0; dot < 9; dot++) {
				boolean taken = showTrace && mDots.contains(dot);
				mPaintDot.setColor(taken ? traceColor : Color.LTGRAY);
				canvas.drawCircle(centerX(dot), centerY(dot), taken ? radius * 2 : radius, mPaintDot);
			}
		}
	}
}
