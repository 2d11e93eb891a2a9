/*
 * Holds no members, and the private constructor stops any instance being made.
 */
package editor.images;

public final class ImageLandmark {
	
	private ImageLandmark() {}
	
}
