/*
 * Stand-in for com.sixlegs.png.PngConfig (the animated PNG classes of this library are served
 * by no registry). Only the builder calls of utils.ImageDecoder; the options are kept but the
 * decoding of AnimatedPngImage is done by javax.imageio, which never gamma-corrects, always
 * expands indexed images and passes over the chunks it does not know.
 */
package com.sixlegs.png;

public class PngConfig{

	final int readLimit;

	private PngConfig(Builder builder){
		readLimit = builder.readLimit;
	}

	public static class Builder{
		private int readLimit;

		public Builder gammaCorrect(boolean gammaCorrect){
			return this;
		}

		public Builder readLimit(int readLimit){
			this.readLimit = readLimit;
			return this;
		}

		public Builder warningsFatal(boolean warningsFatal){
			return this;
		}

		public Builder convertIndexed(boolean convertIndexed){
			return this;
		}

		public PngConfig build(){
			return new PngConfig(this);
		}
	}
}
