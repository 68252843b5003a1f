/*
 * Renders one textured or untextured shape with OpenGL ES 1.0 and can animate it, either by
 * cycling through its textures like sprite frames or by moving it with its Velocity. Constructors
 * pack vertex, index and texture coordinates into direct buffers, and loadTexture uploads one GL
 * texture per image. The public draw methods apply position, rotation and scale, advance the
 * animation at most once per frame interval, and pass to the protected draw that issues the draw
 * call. Objects compare by crossedTime, so lists of them can be sorted.
 */
package com.valterel.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.valterel.utils.Velocity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;

public class DrawableObject implements Comparable<DrawableObject> {

	/**
	 * Shared by every instance and only holds an image while it is being uploaded.
	 */
	private static Bitmap bitmap;
	private float zCoordinate = 0f;
	private int vertexCount = 0;
	private boolean hasTexture = false;

	/**
	 * Index into objectTexture of the frame that is currently shown.
	 */
	private int ID = 0;
	private float width;
	private float height;
	/**
	 * Time of the last animation step; the next step waits until 1000 / frameRate ms have passed
	 * since it.
	 */
	private long iniTime = System.currentTimeMillis();
	private long lastTime;
	/**
	 * Animation steps per second; the default of 1000 allows a step every millisecond.
	 */
	private float frameRate = 1000.f;
	protected float angle;
	private int length;
	protected int[] objectTexture;
	protected boolean spriteAnimation = false;
	private boolean move = false;
	private Velocity velocity = new Velocity(0, null);
	private boolean visiblity = true;

	/**
	 * Read only by compareTo to order objects.
	 */
	public short crossedTime;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexBuffer;
	private ShortBuffer mIndexBuffer;
	protected Vec2 position;

	public float getAngle() {
		return angle;
	}

	public DrawableObject() {

	}

	private DrawableObject(Vec2 position, float angle) {
		this.position = position;
		this.angle = angle;
	}

	public DrawableObject(float vertCoords[], Vec2 position,
			float angle) {
		this(position, angle);
		mVertexBuffer = makeFloatBuffer(vertCoords);
	}

	public DrawableObject(float vertCoords[], short indexCoords[],
			Vec2 position,  float angle) {
		this(position, angle);
		this.hasTexture = false;
		// glDrawElements takes an index count, so vertexCount holds the number of indices, not
		// vertices.
		this.vertexCount = indexCoords.length;
		mVertexBuffer = makeFloatBuffer(vertCoords);
		mIndexBuffer = makeShortBuffer(indexCoords);
	}

	public DrawableObject(float vertCoords[], float textureCoords[],
			short[] indexCoords, Vec2 position, float angle) {
		this(vertCoords, indexCoords, position, angle);
		this.hasTexture = true;
		mTexBuffer = makeFloatBuffer(textureCoords);
	}

	/**
	 * Builds a quad from -1 to 1, so a scale of w gives a width of 2w. Without a texture no
	 * buffers are built at all.
	 */
	public DrawableObject(boolean hasTexture, Vec2 position, float angle) {
		this(position, angle);
		this.hasTexture = hasTexture;
		if (hasTexture) {
			float vertCoords[] = new float[12];
			vertCoords[0] = -1;
			vertCoords[1] = -1;
			vertCoords[2] = 0; // first vertex
			vertCoords[3] = 1;
			vertCoords[4] = -1;
			vertCoords[5] = 0; // second vertex
			vertCoords[6] = 1;
			vertCoords[7] = 1;
			vertCoords[8] = 0; // third vertex
			vertCoords[9] = -1;
			vertCoords[10] = 1;
			vertCoords[11] = 0; // fourth vertex

			// The v coordinate is flipped because Android bitmap rows start at the top, so vertex
			// (-1,-1) takes the bottom of the image.
			float textureCoords[] = new float[8];
			textureCoords[0] = 0;
			textureCoords[1] = 1; // first texture coord
			textureCoords[2] = 1;
			textureCoords[3] = 1; // second texture coord
			textureCoords[4] = 1;
			textureCoords[5] = 0; // third texture coord
			textureCoords[6] = 0;
			textureCoords[7] = 0; // fourth texture coord

			// Elements 0 and 4 keep the default 0, giving the fan indices 0,1,2,3,0 that close the
			// quad.
			short[] indexCoords = new short[5];
			indexCoords[1] = 1;
			indexCoords[2] = 2;
			indexCoords[3] = 3;

			createTextureCoordinates(vertCoords, textureCoords, indexCoords, 5);
		}
	}

	private void createTextureCoordinates(float[] vertCoords,
			float[] textureCoords, short[] indexCoords, int vertexNumber) {
		this.vertexCount = vertexNumber;
		mVertexBuffer = makeFloatBuffer(vertCoords);
		mIndexBuffer = makeShortBuffer(indexCoords);
		mTexBuffer = makeFloatBuffer(textureCoords);
	}

	private static FloatBuffer makeFloatBuffer(float[] arr) {
		// 4 bytes per float
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}

	private static ShortBuffer makeShortBuffer(short[] arr) {
		// Same layout rules as makeFloatBuffer, for the short index data.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer ib = bb.asShortBuffer();
		ib.put(arr);
		((Buffer) ib).position(0);
		return ib;
	}

	public void loadTexture(GL10 gl, Context mContext,
			ArrayList<Integer> imageResourceIds) {
		int textureIndex = 0;
		// One texture per resource, in list order: objectTexture[i] belongs to list element i, and
		// ID picks among them.
		objectTexture = new int[imageResourceIds.size()];
		for (int imageResource : imageResourceIds) {
			gl.glGenTextures(1, objectTexture, textureIndex); // generate a texture ID
			gl.glBindTexture(GL10.GL_TEXTURE_2D, objectTexture[textureIndex]); // bind the texID
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					imageResource);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// The bitmap is recycled right after upload, since GL keeps its own copy of the
			// pixels.
			bitmap.recycle();
			// you can set different filter values...
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			textureIndex += 1;
		}
	}

	/**
	 * Same as draw(gl), except that the scale comes from the arguments and visibility is not
	 * checked.
	 */
	public void draw(GL10 gl, float width, float height) {
		gl.glPushMatrix();
		lastTime = System.currentTimeMillis();
		// Without loadTexture there are no frames, and the untextured shape is drawn as it is.
		length = objectTexture == null ? 0 : objectTexture.length;

		// Example: with frameRate 10 the interval is 100 ms. If 150 ms have passed, one step runs,
		// and iniTime jumps to now, so the extra 50 ms are not carried over.
		if (lastTime - iniTime > 1000.f / frameRate) {
			// play the sprite animation if move is active as well as sprite
			// animation
			if (this.move && spriteAnimation) {
				// The frame wraps around: with 3 textures, ID 2 becomes 0. When moving with sprite
				// animation on, only the frame advances and the position does not change.
				this.ID = (++this.ID) % this.length;
			}

			else if (this.move && !spriteAnimation) {

				// With movement on and sprite animation off, the position is replaced by the
				// Velocity result once per interval.
				this.position = this.velocity.calculateNextPosition(position);

			}

			// only play sprite animation
			else {

				if (this.spriteAnimation)
					this.ID = (++this.ID) % this.length;
			}

			// setting the time for the next frame
			this.iniTime = this.lastTime;
		}

		// GL applies these in reverse order: the quad is scaled, then rotated about its own centre
		// by angle in degrees, then moved to position.
		gl.glTranslatef(this.position.x, this.position.y, this.zCoordinate);

		gl.glRotatef(this.angle, 0, 0, 1);

		// set dir, width height;
		gl.glScalef(width, height, 1);

		draw(gl, 0);
		gl.glPopMatrix();
	}
	
	
	/**
	 * Uses the stored width and height. An invisible object skips everything, including the
	 * animation timing.
	 */
	public void draw(GL10 gl) {
		if(this.visiblity)
		{
			gl.glPushMatrix();
			lastTime = System.currentTimeMillis();
			length = objectTexture == null ? 0 : objectTexture.length;

			if (lastTime - iniTime > 1000.f / frameRate) {
				// play the sprite animation if move is active as well as sprite
				// animation
				if (this.move && spriteAnimation) {
					this.ID = (++this.ID) % this.length;
				}

				else if (this.move && !spriteAnimation) {
					this.position = this.velocity.calculateNextPosition(position);
				}

				// only play sprite animation
				else {

					if (this.spriteAnimation)
						this.ID = (++this.ID) % this.length;
				}

				// setting the time for the next frame
				this.iniTime = this.lastTime;
			}

			gl.glTranslatef(this.position.x, this.position.y, this.zCoordinate);

			gl.glRotatef(this.angle, 0, 0, 1);

			// set dir, width height;
			gl.glScalef(width, height, 1);

			draw(gl, 0);
			gl.glPopMatrix();
			}
	
	}

	public float getWidth() {
		return width;
	}

	public void setWidthHeight(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getHeight() {
		return height;
	}

	public void disableSpriteAnimation() {
		spriteAnimation = false;
	}

	public void enableSpriteAnimation() {
		spriteAnimation = true;
	}

	/**
	 * Binds the texture of the current frame. Texturing is disabled at the end so that later
	 * untextured draws do not inherit it.
	 */
	protected void draw(GL10 gl, int index) {

		if (hasTexture) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, objectTexture[ID]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		} else
			gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		// Draws a fan over the first vertexCount indices, which is the quad for the default
		// constructor.
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, vertexCount, GL10.GL_UNSIGNED_SHORT,
				mIndexBuffer);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	public void setFrameRate(float fRate) {
		frameRate = fRate;
	}

	/**
	 * GL_LINES pairs consecutive indices into segments; texture state is left unchanged.
	 */
	public void drawLine(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glDrawElements(GL10.GL_LINES, vertexCount, GL10.GL_UNSIGNED_SHORT,
				mIndexBuffer);
	}
	
	/**
	 * glDrawArrays ignores the index buffer and outlines the first vertexCount vertices as a
	 * closed loop.
	 */
	public void drawPolygon(GL10 gl, int vertexCount) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, vertexCount);
	}

	public Vec2 getPosition() {
		return position;
	}

	public void setPosition(Vec2 position) {
		this.position = position;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}
	
	public float getFrameRate() {
		return frameRate;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void enableMove() {
		this.move = true;
	}

	public void disableMove() {
		this.move = false;
	}

	public void setzCoordinate(float zCoordinate) {
		this.zCoordinate = zCoordinate;
	}

	public float getzCoordinate() {
		return zCoordinate;
	}

	public boolean isVisible() {
		return visiblity;
	}

	public void setVisibility(boolean visiblity) {
		this.visiblity = visiblity;
	}

	public boolean isVisiblity() {
		return visiblity;
	}

	public void setVisiblity(boolean visiblity) {
		this.visiblity = visiblity;
	}

	public Velocity getVelocity() {
		return velocity;
	}

	public void setVelocity(Velocity velocity) {
		this.velocity = velocity;
	}

	/**
	 * Sorts in ascending order of crossedTime; equal values compare as 0.
	 */
	@Override
	public int compareTo(DrawableObject myObject) {
		if (this.crossedTime > myObject.crossedTime)
			return 1;
		else if (this.crossedTime < myObject.crossedTime)
			return -1;
		else
			return 0;
		
	}

}
