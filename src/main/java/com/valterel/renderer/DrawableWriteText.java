/*
 * Draws a text string as a textured quad. The text is painted onto a 128 by 128 bitmap with an
 * Android Canvas, uploaded as the object's only texture, and drawn through the DrawableObject
 * quad. loadText must be called first: it creates the texture ID, configures the Paint and can
 * paint a background image. drawText later reuses that texture and only repaints the text. Colour,
 * size and alignment reach the Paint only in loadText, so later changes to them show once loadText
 * runs again.
 */
package com.valterel.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;

public class DrawableWriteText extends DrawableObject {

	private Canvas canvas = new Canvas();
	private Paint textPaint = new Paint();
	private Bitmap bitmap;
	private String text;
	private int imageWidth = 128; // make sure it is a power of two
	private int imageHeight = 128;
	/**
	 * Text x position and baseline y, in bitmap pixels; setAlignment changes the x value.
	 */
	private float textPositionX = 31;
	private float textPositionY = 112;
	private float textSize = 32;
	private Paint.Align alignment = Paint.Align.CENTER; // alignment of text
	private int alpha = 255; // alpha channel of text
	private int red = 255;
	private int green = 255;
	private int blue = 255;
	/**
	 * Applied to the -1..1 quad, so the defaults 4 and 2 give a text quad 8 by 4 units.
	 */
	private float scaleTextSizeX = 4;
	private float scaleTextSizeY = 2;

	public DrawableWriteText(Vec2 position, float angle) {
		// Passing true builds the textured unit quad and its coordinate buffers.
		super(true, position, angle);
	}

	public void loadText(GL10 gl, Context mContext, Integer imageRes) {
		gl.glPushMatrix();
		// A repeated loadText frees the texture of the last one before making a new one.
		if (objectTexture != null)
			gl.glDeleteTextures(1, objectTexture, 0);
		objectTexture = new int[1]; // always a single int array
		bitmap = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_4444);
		canvas.setBitmap(bitmap);
		// Clearing to 0 makes the bitmap transparent, so only the background and the text show.
		bitmap.eraseColor(0);
		// The background is painted before the text, so the text sits on top of it.
		if (imageRes != null) {
			Drawable background = mContext.getResources().getDrawable(imageRes);
			background.setBounds(0, 0, imageWidth, imageHeight);
			// draw the background on canvas
			background.draw(canvas);
		}
		textPaint.setTextSize(this.textSize);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(alpha, red, green, blue);
		textPaint.setTextAlign(alignment);
		// Generate texture using bitmap data
		gl.glGenTextures(1, objectTexture, 0);
		// bind the texture ID
		gl.glBindTexture(GL10.GL_TEXTURE_2D, objectTexture[0]);
		// texture filtering and wrapping
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// String.valueOf turns a null text into the word null instead of failing.
		canvas.drawText(String.valueOf(text), this.textPositionX,
				this.textPositionY, textPaint);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// Recycled right after upload, since GL keeps its own copy.
		bitmap.recycle();

		// now draw action
		gl.glTranslatef(this.position.x, this.position.y, 0);
		gl.glRotatef(this.angle, 0, 0, 1);
		// set width height;
		gl.glScalef(scaleTextSizeX, scaleTextSizeY, 1);
		// Goes through draw(gl), so visibility and the animation timing apply here.
		draw(gl);
		gl.glPopMatrix();

	}

	public void drawText(GL10 gl) {
		// objectTexture is already generated, so it is only bound again
		gl.glPushMatrix();
		// just the bitmap data is modified
		bitmap = Bitmap.createBitmap(imageWidth, imageHeight,
				Bitmap.Config.ARGB_4444);
		canvas.setBitmap(bitmap);
		// The background image is not repainted here, so later frames show only the text.
		bitmap.eraseColor(0);
		// bind the texture ID
		gl.glBindTexture(GL10.GL_TEXTURE_2D, objectTexture[0]);
		// Uses the Paint as loadText last configured it, but picks up the current textPositionX.
		canvas.drawText(String.valueOf(text), this.textPositionX,
				this.textPositionY, textPaint);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		// now draw action
		gl.glTranslatef(this.position.x, this.position.y, 0);
		gl.glRotatef(this.angle, 0, 0, 1);
		// set width height;
		gl.glScalef(scaleTextSizeX, scaleTextSizeY, 1);
		draw(gl, 0);
		gl.glPopMatrix();
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public Paint.Align getAlignment() {
		return alignment;
	}

	/**
	 * A null alignment matches none of the cases, so the x position keeps its old value.
	 */
	public void setAlignment(Paint.Align alignment) {
		if (alignment == Paint.Align.LEFT) {
			this.textPositionX = 16;
		} else if (alignment == Paint.Align.RIGHT) {
			this.textPositionX = 46;
		} else if (alignment == Paint.Align.CENTER)
			this.textPositionX = 31;
		this.alignment = alignment;
	}

	public void scaleTextSize(float x, float y) {
		this.scaleTextSizeX = x;
		this.scaleTextSizeY = y;
	}

	public void setColor(int alpha, int red, int green, int blue) {
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;

	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;

	}
}
