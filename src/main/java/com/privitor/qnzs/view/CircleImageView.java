/*
 * Replaces ImageView's own drawing, since onDraw never calls super: the drawable is painted only
 * through a BitmapShader into a circle centred in the padded area. The bitmap and shader are
 * rebuilt only when getDrawable returns a different object than last time, while the scale and
 * offset matrix is recomputed on every draw. Layers go fill, then image, then border, so the
 * border stroke sits on top.
 */
package com.privitor.qnzs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privitor.qnzs.R;

/**
 * 圆形头像
 * Draws its image centre-cropped into a circle, with an optional fill colour under it and a
 * border around it (civ_border_width, civ_border_color, civ_border_overlay, civ_fill_color).
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor = Color.BLACK;
	/**
	 * When true the image fills the whole outer circle and the border paints over its edge; when
	 * false the image radius shrinks by the border width.
	 */
	private boolean borderOverlay;
	private int fillColor = Color.TRANSPARENT;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Drawable shownDrawable;
	private Bitmap bitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle fits the smaller padded side; e.g. a 100x80 content area gives radius 40.
		float outer = Math.min(width, height) / 2f;
		if (outer <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// With border 4 and outer 40 the image radius is 36, unless overlay is set.
		float inner = borderOverlay ? outer : outer - borderWidth;

		// A transparent fill is skipped, so by default no extra circle is drawn.
		if (fillColor != Color.TRANSPARENT) {
			fillPaint.setColor(fillColor);
			canvas.drawCircle(cx, cy, inner, fillPaint);
		}

		Drawable drawable = getDrawable();
		// An identity check: a new drawable object triggers conversion, but a drawable that
		// changes its content in place keeps the old bitmap.
		if (drawable != shownDrawable) {
			shownDrawable = drawable;
			bitmap = toBitmap(drawable);
			bitmapPaint.setShader(bitmap == null ? null
					: new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		if (bitmap != null) {
			// 按中心裁剪缩放到圆内
			float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			// Centres the scaled bitmap on (cx, cy); CLAMP affects only pixels outside it, which
			// the crop never shows.
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}

		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path, so radius outer minus half the width keeps the
			// border inside the outer circle; e.g. outer 40 and width 4 stroke from 36 to 40.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// Bitmap drawables are used directly, without drawing a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as colour drawables, are rendered at the view
		// size; if that size is zero no bitmap is made.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The drawable's bounds are saved and restored around the temporary setBounds, so the
		// bounds ImageView gave it stay unchanged.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(b));
		drawable.setBounds(bounds);
		return b;
	}
}
