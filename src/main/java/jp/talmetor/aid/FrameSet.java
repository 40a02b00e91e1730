/*
 * Holds an ad's frames as bitmaps with per-frame durations, passed on as AnimationDrawable
 * milliseconds, plus an optional title that DefaultDialogFactory uses as the action-button text.
 * The two parallel arrays grow together as frames are added.
 */
package jp.talmetor.aid;

import android.graphics.Bitmap;

public class FrameSet {
	private Bitmap[] frames = new Bitmap[1];
	private int[] durations = new int[1];
	private String title;
	private int frameCount = 0;

	FrameSet() {
	}
	
	void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * When the arrays are full, both are reallocated to frameCount+5. For example, the second
	 * frame grows them from length 1 to 6.
	 */
	synchronized void addFrame(Bitmap iBitmap, int iDuration) {
		if (frames.length < frameCount + 1) {
			Bitmap[] tmpImages = new Bitmap[frameCount + 5];
			System.arraycopy(frames, 0, tmpImages, 0, frameCount);
			frames = tmpImages;
			int[] tmpDurations = new int[frameCount + 5];
			System.arraycopy(durations, 0, tmpDurations, 0, frameCount);
			durations = tmpDurations;
		}
		frames[frameCount] = iBitmap;
		durations[frameCount] = iDuration;
		frameCount++;
	}

	public int getFrameCount() {
		return frameCount;
	}

	
	public Bitmap getFrame(int iFrameId) {
		// Only indices below frameCount are valid. Spare array slots beyond it count as out of
		// range.
		if (iFrameId >= frameCount || iFrameId < 0) {
			throw new IndexOutOfBoundsException("wrong index:" + iFrameId);
		}
		return frames[iFrameId];
	}
	
	@Override
	public String toString() {
		return super.toString() + "{images#: " + frameCount + ", title:'" + title + "'}"; 
	}
	
	public int getDuration(int iFrameId) {
		if (iFrameId >= frameCount || iFrameId < 0) {
			throw new IndexOutOfBoundsException("wrong index:" + iFrameId);
		}
		return durations[iFrameId];
				
	}
}
