/*
 * Draws a scaled splash layout on a white background: two red boxes, each with a white glyph
 * centred in it, a centred line of text below them, and an indicator drawable that keeps spinning
 * in the middle of the view. onMeasure turns the measured width into ratio_ and fills every
 * rectangle that onDraw later reads, so layout has to run before drawing. Each onDraw posts
 * indicatorAnim_ 50 ms later; it invalidates only indicatorRect_, which triggers the next draw and
 * keeps the rotation going.
 */
package com.dorritor.global.modules.splash_screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;

/**
 * 国別スプラッシュスクリーンのView<br>
 * インジケータアニメーションとブランクアウトされたスプラッシュスクリーンを表示する
 *
 */
public class SplashScreenView extends View {

	/** 基準横幅 */
	protected static final float BASE_WIDTH = 640.f;

	/** 四角形の幅 */
	protected static final float BOX_SIZE    = 160.f;

	/** 左右の四角形の間隔 */
	protected static final float CENTER_INTERVAL = 40.f;
	/**
	 * Text size of the centre title in base units; onDraw multiplies it by ratio_.
	 */
	protected static final float LOGO_CENTER_SIZE = 45.f;

	/** ロゴ「UNIQLO」の中央位置オフセット */
	protected static final float LOGO_CENTER_OFFSET = 105.f;

	/** ロゴフォントの値（左右） */
	protected static final String LOGO_LEFT = "z";
	/**
	 * Glyph strings are drawn with the symbol typeface by drawLogo, one per box.
	 */
	protected static final String LOGO_RIGHT = "y";

	/** ロゴフォントの値（中央） */
	protected static       String LOGO_CENTER;

	/** ブランクアウトと四角形の左上端X位置 */
	protected static final float   BOX_LEFT  = 140.f;

	/** ブランクアウトと四角形の左上端Y位置 */
	protected static final float   BOX_TOP  =  415.f;

	protected Drawable     indicator_;
	/**
	 * All layout constants are in a 640-wide coordinate space and are multiplied by this value; a
	 * 1280 px wide view gives 2.0.
	 */
	protected float		   ratio_ = 1.0f;		  /**< 画面の比率. <code>画面の横幅 / 基準横幅</code>. 1.0f = デフォルト. */
	/**
	 * Invalidating just indicatorRect_ keeps the repeated redraw limited to the spinning indicator
	 * area.
	 */
	protected Runnable     indicatorAnim_ = new Runnable() {
		/**
		 * インジケータアニメーション描画時のコールバック<br>
		 * インジケータ自身の描画
		 */
		@Override
		public void run() {
			invalidate(indicatorRect_);
		}
	};
	/**
	 * Centre area of the view sized to the indicator's intrinsic size; set in onMeasure and also
	 * used as the rotation pivot.
	 */
	protected Rect         indicatorRect_ = new Rect();
	protected Rect         rectLeft_      = new Rect();
	protected Rect         rectRight_     = new Rect();
	protected Paint		   paint_         = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint.FontMetrics fontMerics_ = new Paint.FontMetrics();
	protected Typeface     tfSymbol_;
	protected Typeface	   tfUniqlo_;

	/** 
	 * コンストラクタ<br>SplashScreenViewを生成する
	 * @param context コンテキスト
	 */
	public SplashScreenView(Context context) {
		super(context);
		// LOGO_CENTER is only read from XML attributes, so this constructor leaves it as it was.
		init(context);
	}

	/** 
	 * コンストラクタ<br>SplashScreenViewを生成する
	 * @param context コンテキスト
	 * @param attr 属性
	 */
	public SplashScreenView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
		// Runs after init so getContext() and resources are available for reading the styled
		// attributes.
		configureAttributes(attr);
	}

	/** 
	 * コンストラクタ<br>SplashScreenViewを生成する
	 * @param context コンテキスト
	 * @param attr 属性
	 * @param defStyle デフォルトスタイル
	 */
	public SplashScreenView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
		configureAttributes(attr);
	}

	/** 
	 * Viewの初期化<br>
	 * 背景色設定<br>
	 * インジケータDrawable生成<br>
	 * @param context コンテキスト
	 */
	private void init(Context context) {
		this.setBackgroundColor(Color.WHITE);

		// Loaded before measuring because onMeasure reads its intrinsic size to centre it.
		this.indicator_ = getResources().getDrawable(R.drawable.indicator_black);
		this.indicator_.setFilterBitmap(true);
		// The layout editor preview skips the font lookup, so both typefaces stay null there and
		// Paint uses its default face.
		if (!isInEditMode()) {
			this.tfSymbol_ = FontManager.getInstance().get(FontManager.Type.SYMBOL);
			this.tfUniqlo_ = FontManager.getInstance().get(FontManager.Type.UNIQLO_LIGHT);
		}
	}

	/**
	 * XMLに定義されたパラメータを画面に適応させる
	 * @param attr
	 */
	private void configureAttributes(AttributeSet attr) {
		TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.uniqlo_global);
		// LOGO_CENTER is static, so the value read by the most recently configured instance is the
		// one every instance draws.
		LOGO_CENTER = array.getString(R.styleable.uniqlo_global_uq_title);
		array.recycle();
	}

	/** 
	 * 画像の比率を計算し set{@link #ratio_}<br>
	 * インジケータとレイアウトを画像の比率に合わせる<br>
	 * @param widthMeasureSpec 親から受け取った幅の値
	 * @param heightMeasureSpec 親から受け取った高さの値
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// Only the width decides the scale; with a 1280 px width, ratio_ is 2.0 and the left box
		// becomes left 280, right 600, top 830, bottom 1150.
		this.ratio_ = w / BASE_WIDTH;
		rectLeft_.left  = (int)(BOX_LEFT * ratio_);
		rectLeft_.right = (int)((BOX_LEFT + BOX_SIZE) * ratio_);
		rectLeft_.top    = (int)(BOX_TOP  * ratio_);
		rectLeft_.bottom = (int)((BOX_TOP + BOX_SIZE) * ratio_);
		
		this.rectRight_.set(this.rectLeft_);
		// 200 is BOX_SIZE plus CENTER_INTERVAL, so at ratio 2.0 the right box spans 680 to 1000,
		// leaving a 40 px gap for each base unit of 1.
		this.rectRight_.left += 200 * this.ratio_;
		this.rectRight_.right += 200 * this.ratio_;
		
		// Centres the indicator at its intrinsic size, unscaled: width 1280 with a 64 px drawable
		// gives left 608 and right 672.
		this.indicatorRect_.left = (w - this.indicator_.getIntrinsicWidth()) / 2;
		this.indicatorRect_.right = (this.indicator_.getIntrinsicWidth() + w) / 2;
		this.indicatorRect_.top = (h - this.indicator_.getIntrinsicHeight()) / 2;
		this.indicatorRect_.bottom = (this.indicator_.getIntrinsicHeight() + h) / 2;
		this.indicator_.setBounds(this.indicatorRect_);
		setMeasuredDimension(w, h);
	}

	/***
	 * 画面の描画メソッド<br>
	 * スプラッシュスクリーンを正しい比率で計算された位置に表示する<br>
	 * インジケータの描画（表示）<br>
	 * 描画時コールバック{@link #indicatorAnim_}によりインジケータの再描画を予約する<br>
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw left box
		this.paint_.setColor(0xffff0000);
		canvas.drawRect(this.rectLeft_, this.paint_);
		// drawLogo changes the paint's colour, size and typeface, so every box and text step sets
		// its own colour first.
		drawLogo(canvas, this.rectLeft_, LOGO_LEFT);

		// draw right box
		this.paint_.setColor(0xffff0000);
		canvas.drawRect(this.rectRight_, this.paint_);
		drawLogo(canvas, this.rectRight_, LOGO_RIGHT);

		// draw center logo
		this.paint_.setTypeface(this.tfUniqlo_);
		// Typeface and size are reset here because drawLogo left the symbol typeface and box-sized
		// text on the shared paint.
		this.paint_.setTextSize(LOGO_CENTER_SIZE * this.ratio_);
		this.paint_.setColor(0xff000000);
		// Horizontal centring uses the measured text width; the baseline sits at 680 base units,
		// i.e. 1360 px at ratio 2.0.
		float ux = (this.getMeasuredWidth() - this.paint_.measureText(LOGO_CENTER)) / 2.0f;
		canvas.drawText(LOGO_CENTER, ux, 680.0f * this.ratio_, this.paint_);

		// draw indicator
		canvas.save();
		// (!) rotate()の中心座標（第2引数と第3引数）の値の意味を読み間違わないこと
		long t = System.currentTimeMillis() % 5000;
		// The angle comes from wall-clock time, so one full turn takes 5 s whatever the frame
		// rate; 1250 ms into a cycle gives 90°.
		float angle = ((float)t / 5000.0f) * 360.0f;
		canvas.rotate(angle, this.indicatorRect_.exactCenterX(), this.indicatorRect_.exactCenterY());
		this.indicator_.draw(canvas);

		// Restoring here keeps the rotation from affecting anything drawn after the indicator.
		canvas.restore();

		// rotate indicator
		getHandler().postDelayed(indicatorAnim_, 50);
	}

	/**
	 * スプラッシュスクリーンのロゴ表示処理
	 * @param canvas スプラッシュスクリーンとして設定されたキャンバス
	 * @param rect 表示位置決定のための矩形サイズ
	 * @param str ロゴの表示文字列
	 */
	protected void drawLogo(Canvas canvas, Rect rect, String str) {
		this.paint_.setColor(0xffffffff);
		// The glyph's text size equals the box side, so the glyph fills the box height.
		this.paint_.setTextSize(BOX_SIZE * this.ratio_);
		this.paint_.setTypeface(this.tfSymbol_);
		float x = this.paint_.measureText(str);
		x = rect.left + ((rect.width() - x) / 2.0f);
		this.paint_.getFontMetrics(this.fontMerics_);
		// Centres the glyph box vertically: ascent is negative, so with height 320, ascent -240
		// and descent 60 the text is 300 tall, the top margin is 10, and the baseline is top +
		// 250.
		float y = (rect.height() - (this.fontMerics_.descent - this.fontMerics_.ascent)) / 2.0f + rect.top - this.fontMerics_.ascent;
		canvas.drawText(str, x, y, this.paint_);
	}
}
