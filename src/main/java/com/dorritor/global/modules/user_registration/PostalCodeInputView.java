/*
 * Draws a fixed number of digit cells (seven by default) and edits them from hardware digit,
 * delete and left/right keys. Touches move the cursor or press the round clear button, and a
 * Handler toggles cursorTime_ to blink the cursor. Every size comes from a 567 by 87 base design
 * scaled by ratio_, which onMeasure derives from the given width. The digits live in the
 * StringBuffer sb. Whenever the text length reaches or leaves numDigits_, the registered
 * PostalCodeInputListener is told once.
 */
package com.dorritor.global.modules.user_registration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.common.TextPaintUtil;

public class PostalCodeInputView extends View {
	protected static final String TAG = "PostalCodeInputView";
	
    /**
     * An X outline in the 40-unit base frame of the clear button, drawn over a circle centred near
     * (19, 19) after scaling by ratio_.
     */
    private static final Path CLEAR_BUTTON;

	/**
	 * Base design size: a measured width of 1134 gives ratio_ 2.0 and a height of 174.
	 */
	private static final float BASE_WIDTH = 567.0f;
	private static final float BASE_HEIGHT = 87.0f;
	private static final float TEXT_X = 16.0f;
	private static final float TEXT_Y = 57.0f;
	/**
	 * Added in raw pixels without scaling, both when drawing cells and when mapping touches to
	 * cells.
	 */
	private static final int CHAR_SPACE = 3;                 // 文字間のスペース
	private static final float TEXT_HEIGHT = 23.0f;
	private static final float CLEAR_BUTTON_HEIGHT = 40.0f;
	private static final float CLEAR_BUTTON_RIGHT_MARGIN = 14.0f;
	private static final float CLEAR_BUTTON_BASELINE = 65.0f;
	
	/**
	 * The cursor draws only while cursorTime_ is even, so it stays on for 700 ms and then off for
	 * 700 ms.
	 */
	private static final int CURSOR_INTERVAL = 700;  // カーソル点滅間隔
	private String hint_text_;
	private int numDigits_ = 7;
	private Paint mPaint = new Paint();
	private Paint textPaint_ = new Paint();
	private Paint cursorPaint_ = new Paint();
	private Paint symbolPaint_ = new Paint();
	private Rect r = new Rect();
	private Rect cursorRect = new Rect();
	private Paint.FontMetricsInt mtx = new Paint.FontMetricsInt();
	private StringBuffer sb = new StringBuffer();
	private int cursorPos_ = 0;
	private int cursorTime_ = 0;  // カーソルのカウント
	private int cursorWidth_ = 5; // カーソルの幅
	private float charWidth;      // 1文字の幅
	private int clearButtonBaseline_ = 0; // クリアボタンのベースライン(Y座標)
	private Rect clearButtonRect_ = new Rect(); // クリアボタンの領域
	/**
	 * A one-character buffer reused so that each digit is drawn without allocating a String per
	 * frame.
	 */
	private char[] tmpBuf_ = new char[] { 0 };
	private boolean isReady_ = false;  // 入力状態を表すフラグ
	private int textSize_ = 23;
	
	static {
		CLEAR_BUTTON = new Path();
		CLEAR_BUTTON.moveTo(12, 10);
		CLEAR_BUTTON.lineTo(10, 12);
		CLEAR_BUTTON.lineTo(17, 19);
		CLEAR_BUTTON.lineTo(10, 26);
		CLEAR_BUTTON.lineTo(12, 28);
		CLEAR_BUTTON.lineTo(19, 21);
		CLEAR_BUTTON.lineTo(26, 28);
		CLEAR_BUTTON.lineTo(28, 26);
		CLEAR_BUTTON.lineTo(21, 19);
		CLEAR_BUTTON.lineTo(28, 12);
		CLEAR_BUTTON.lineTo(26, 10);
		CLEAR_BUTTON.lineTo(19, 17);
	}


	public PostalCodeInputView(Context context) {
		super(context);
		init();
	}

	/**
	 * Only the constructors that take attributes read the hint and set charWidth early; the
	 * one-argument constructor leaves them until onMeasure.
	 */
	public PostalCodeInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(context, attrs);
	}

	public PostalCodeInputView(Context context, AttributeSet attrs,
	        int defStyle) {
		super(context, attrs, defStyle);
		init();
		configureAttributes(context, attrs);
	}

	private void init() {
		textPaint_.setTypeface(Typeface.MONOSPACE);
		textPaint_.setTextScaleX(1.1f);
		textPaint_.setColor(Color.BLACK);
		textPaint_.setAntiAlias(true);
		textPaint_.setSubpixelText(true);
		textPaint_.setFakeBoldText(true);
		
		setEnabled( true );
		setClickable( true );

		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		int[] viewBackgroundColor = {238,238,238};
		mPaint.setColor( Color.rgb(viewBackgroundColor[0], viewBackgroundColor[1], viewBackgroundColor[2] ) );
		
		cursorPaint_ = new Paint();
		int[] cursorColor = {66,107,242};
		cursorPaint_.setColor( Color.rgb(cursorColor[0], cursorColor[1], cursorColor[2] ) );

        // The FontManager typeface is skipped in the layout editor preview, where the symbol paint
        // keeps its default typeface.
        if (!isInEditMode()) {
            Typeface tf = FontManager.getInstance().get(FontManager.Type.SYMBOL);
            symbolPaint_.setTypeface(tf);
        }
		symbolPaint_.setAntiAlias(true);

    }
	
	private void configureAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		hint_text_ = a.getString(R.styleable.uniqlo_global_uq_text);
		a.recycle();

		// A first estimate at the default text size; onMeasure measures it again at the fitted
		// size.
		charWidth = textPaint_.measureText("0"); // 数字の幅なのでどれでもよい
		textPaint_.getFontMetricsInt(mtx);
		// Runs before measuring, so getMeasuredWidth is still 0 here; onMeasure places the button
		// again.
		configureClearButtonRect(textPaint_.getTextSize());
		
	}
	
	/**
	 * Returns the live buffer, so edits made through it skip the cursor clamp and the ready
	 * notification.
	 */
	public StringBuffer getText() {
	    return sb;
	}
	/**
	 * For example, with seven digits and the cursor at 5, setText("123") moves the cursor to 3,
	 * and the listener fires only if isReady_ was true.
	 */
	public void setText(String text) {
	    sb.replace(0, sb.length(), text);
	    if (cursorPos_ > sb.length()) {
	        cursorPos_ = sb.length();
	    }
	    boolean ready = sb.length() == numDigits_;
	    if (ready != isReady_) {
	        isReady_ = ready;
	        if (postalCodeInputListener_ != null) {
	            postalCodeInputListener_.onReadyStateChanged(isReady_);
	        }
	    }
	    invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		boolean isDisplayCursor = false;
		// The cursor depends only on the flag set by setFocus, not on the view's own focus.
		if (hasFocusWindow) {
			isDisplayCursor = true;
		}

		float x = TEXT_X * ratio_;
		float y = TEXT_Y * ratio_;

		// Draw text with this Paint
		textPaint_.setColor( Color.parseColor("#B3B3B3") );
		// The size is set to TEXT_HEIGHT * ratio_ on each draw, independently of textSize_ from
		// onMeasure.
		textPaint_.setTextSize( TEXT_HEIGHT * ratio_ );
		
		// draw hint
		if(sb.length()==0 && hint_text_ != null){
			canvas.drawText(hint_text_, x, y, textPaint_);
		}

		// draw characters
		textPaint_.getFontMetricsInt(mtx);
		// r is the box of the current cell: top is the baseline plus the negative font top, and
		// its height is bottom minus top of the metrics.
		r.left = (int) x;
		r.right = (int) (r.left + charWidth);
		r.top = (int) y + mtx.top; // ascent = 負値, つまり上 を+調整
		r.bottom = r.top - mtx.top + mtx.bottom; // 下 は+調整
		// Each cell moves right by (int)(charWidth + CHAR_SPACE): charWidth 14.6 gives steps of 17
		// px.
		for (int i = 0; i <numDigits_; ++i, r.offset((int) (charWidth + CHAR_SPACE), 0)) {
			if(i < sb.length()){
				char ch = sb.charAt(i);
				tmpBuf_[0] = ch;
				textPaint_.setColor( Color.parseColor("#333333") );
				canvas.drawText(tmpBuf_, 0, 1, r.left, y, textPaint_);
			}

			// The cursor is a bar at the left edge of the cell at cursorPos_. When the cursor
			// equals numDigits_ (all cells filled), no cell matches and no bar is drawn.
			if (cursorPos_ == i && isDisplayCursor) { // カーソル表示
				cursorPaint_.setColor( Color.rgb(66, 107, 242) );
				
				cursorRect.left = r.left;
				cursorRect.right = cursorRect.left + cursorWidth_;
				cursorRect.top = r.top;
				cursorRect.bottom = r.bottom;
				if (0 == (cursorTime_ % 2)) {
					canvas.drawRect(cursorRect, cursorPaint_);
				}
			}
		}

		// draw clear button
		if (sb.length() > 0) {
			// Drawn in base units after translating to the button's corner and scaling by ratio_,
			// so the 18.641 radius circle fits the 40 by 40 base square.
			canvas.save();
			canvas.translate(clearButtonRect_.left, clearButtonRect_.top);
			canvas.scale(ratio_, ratio_);
			symbolPaint_.setColor(clearButtonPressed_ ? Color.GRAY : 0xffcccccc);
			canvas.drawCircle(18.998f, 18.998f, 18.641f, symbolPaint_);
			symbolPaint_.setColor(0xffeeeeee);
			canvas.drawPath(CLEAR_BUTTON, symbolPaint_);
			canvas.restore();
		}
		
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height comes only from the width, and the height spec is ignored; width 567 gives
		// ratio_ 1.0 and height 87.
		int w = MeasureSpec.getSize(widthMeasureSpec);
        ratio_ = w / BASE_WIDTH;
        int h = (int)(BASE_HEIGHT * ratio_);
		
		setMeasuredDimension(w, h);
		
		// The result is kept in textSize_ and reused for charWidth and the clear button.
		textSize_ = TextPaintUtil.getTextSize(textPaint_, 10, TEXT_HEIGHT * ratio_, mtx);
		textPaint_.setTextSize(textSize_);
		charWidth = textPaint_.measureText("0");

		configureClearButtonRect(textSize_);
	}

	/**
	 * A square of side 40*ratio_ whose bottom is at 65*ratio_ and whose right edge is 14*ratio_ in
	 * from the measured width; at ratio 1 with width 567 it spans x 513 to 553 and y 25 to 65.
	 */
	private void configureClearButtonRect(float textSize) {
		// クリアボタン用のTextPaintに見た目をそろえる
		symbolPaint_.setTextSize(textSize);
		clearButtonBaseline_ = (int)(CLEAR_BUTTON_BASELINE * ratio_);
		clearButtonRect_.right = (int) (getMeasuredWidth() - CLEAR_BUTTON_RIGHT_MARGIN * ratio_);
		clearButtonRect_.left = (int) (clearButtonRect_.right -
				CLEAR_BUTTON_HEIGHT * ratio_);
		clearButtonRect_.top = (int) (clearButtonBaseline_ - CLEAR_BUTTON_HEIGHT * ratio_);
		clearButtonRect_.bottom = clearButtonBaseline_;
	}
	
	/**
	 * Digits are inserted at the cursor, which pushes later digits right; the overflow is trimmed
	 * below. For example, "1234567" with the cursor at 2 plus key 9 gives "12934567", trimmed to
	 * "1293456" with the cursor at 3.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode){
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_NUMPAD_0:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '0');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_NUMPAD_1:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '1');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_NUMPAD_2:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '2');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_NUMPAD_3:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '3');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_NUMPAD_4:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '4');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_NUMPAD_5:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '5');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_NUMPAD_6:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '6');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_NUMPAD_7:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '7');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_NUMPAD_8:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '8');
				cursorPos_++;
			}
			break;
		case KeyEvent.KEYCODE_9:
		case KeyEvent.KEYCODE_NUMPAD_9:
			if (cursorPos_ < numDigits_) {
				sb.insert(cursorPos_, '9');
				cursorPos_++;
			}
			break;

		case KeyEvent.KEYCODE_DEL:
			// 1文字削除
			if (cursorPos_ > 0) {
				// Deletes the digit just left of the cursor, like a backspace.
				sb.delete(cursorPos_ - 1, cursorPos_);
				cursorPos_--;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// カーソルを右にずらす
			if (cursorPos_ < numDigits_ && cursorPos_ < sb.length()) {
				cursorPos_++;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			// カーソルを左にずらす
			if (cursorPos_ > 0) {
				cursorPos_--;
			}
			break;

		default:
			// Other keys are not consumed and go on to normal key handling.
			return false;
		}

		// 字数が増えてしまったら削除(念のため)
		if (sb.length() > numDigits_) {
			sb.delete(numDigits_, sb.length());
		}

		// 再描画
		cursorTime_ = 0;  // バックスペースやカーソル移動の時にできるだけ表示されるよう0にする

		// The listener fires only on a transition, so repeated edits at full length do not notify
		// again.
		if (sb.length() == numDigits_) {
			// min=max=numDigits
			if (!isReady_) {
				isReady_ = true;
				if (postalCodeInputListener_ != null) {
					postalCodeInputListener_.onReadyStateChanged(isReady_);
				}
			}
		} else {
			if (isReady_) {
				isReady_ = false;
				if (postalCodeInputListener_ != null) {
					postalCodeInputListener_.onReadyStateChanged(isReady_);
				}
			}
		}
		invalidate();
		
		return true;
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (hasWindowFocus) {
			// Removing first stops a second blink loop from starting when focus arrives more than
			// once.
			handler_.removeCallbacks(cursorTask_);
			handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
		} else {
			handler_.removeCallbacks(cursorTask_);
			cursorTime_ = 0;
			invalidate();
		}
    }
	
	@Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		
		if ( gainFocus ) {
			handler_.removeCallbacks(cursorTask_);
			handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
		} else {
			handler_.removeCallbacks(cursorTask_);
			cursorTime_ = 0;
			invalidate();
		}
    }
	
	@Override
    protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    
	    // Starts the blink for a view attached to a window that already has focus.
	    if (hasWindowFocus()) {
	    	handler_.removeCallbacks(cursorTask_);
	    	handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
	    }
    }
	
	@Override
    protected void onDetachedFromWindow() {
		// Stops the self-reposting blink task so that it does not keep invalidating a detached
		// view.
		handler_.removeCallbacks(cursorTask_);
	    cursorTime_ = 0;
	    
	    super.onDetachedFromWindow();
    }

	/**
	 * Reposts itself after each run, so the blink continues until removeCallbacks is called.
	 */
	private final Runnable cursorTask_ = new Runnable() {
		@Override
		public void run() {
			// カーソルをチカチカさせる
			++cursorTime_;
			invalidate();
			handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
		}
	};
	/**
	 * Created without a Looper argument, so it runs the blink task on the thread that constructed
	 * the view.
	 */
	private final Handler handler_ = new Handler();
	private boolean clearButtonPressed_ = false;
    private float ratio_;
    private boolean hasFocusWindow = false;
	
	public void clear() {
		sb.delete(0, sb.length());
		cursorPos_ = 0;
		cursorTime_ = 0;
		invalidate();

		if (isReady_) {
			isReady_ = false;
			if (postalCodeInputListener_ != null) {
				postalCodeInputListener_.onReadyStateChanged(isReady_);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The press zone is the right-hand strip as wide as the view is tall (x > 480 for 567
			// by 87), while the release must fall inside clearButtonRect_ for clear to run.
			if((this.getMeasuredWidth()-this.getMeasuredHeight()) < event.getX()){	// クリアボタン
				clearButtonPressed_ = true;
				invalidate();
				return true;
			} else if(this.getPaddingLeft() <= event.getX()) {
				// カーソル移動
				int charIdx = (int) ((event.getX() - TEXT_X * ratio_) / (charWidth + CHAR_SPACE));
				if (charIdx<0) {
					charIdx = 0;
				} else if (charIdx > sb.length()) {
					charIdx = sb.length();
				}
				cursorPos_ = charIdx;
				cursorTime_=0;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
			clearButtonPressed_ = false;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			
			// Focus is taken on release so that key events reach this view after a tap.
			if( !this.hasFocus() ){
				this.requestFocus();
			}
			
			if (clearButtonPressed_) {
				clearButtonPressed_ = false;
				invalidate();
				if (clearButtonRect_.contains((int) event.getX(), (int) event.getY())) {
					clear();
				}
				return true;
			}

		}

		// Touches in the digit area and releases without a clear press fall through to the default
		// View handling.
		return super.onTouchEvent(event);
	}

	public static interface PostalCodeInputListener {
		/**
		 * 全ての字が埋まったかなどの状態を通知する。
		 * 
		 * @param ready
		 *            全ての字が入力されていたら true, そうでなければ false
		 */
		void onReadyStateChanged(boolean ready);
	}

	public PostalCodeInputListener getPostalCodeInputListener() {
		return postalCodeInputListener_;
	}

	public void setPostalCodeInputListener(
	        PostalCodeInputListener postCodeInputListener) {
		this.postalCodeInputListener_ = postCodeInputListener;
	}

	public boolean isReady() {
		return isReady_;
	}
	
	/**
	 * Drives only whether onDraw shows the cursor.
	 */
	public void setFocus(boolean hasFocus){
		hasFocusWindow = hasFocus;
		invalidate();
	}
	
    public int getNumDigits() {
        return numDigits_;
    }
    /**
     * The current text and cursor are left unchanged and no redraw is requested.
     */
    public void setNumDigits(int numDigits) {
        this.numDigits_ = numDigits;
    }
	
	private PostalCodeInputListener postalCodeInputListener_;

}
