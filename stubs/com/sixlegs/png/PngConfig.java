/*
 * Stand-in for com.sixlegs.png.PngConfig (the animated PNG classes of this library are served
 * by no registry). Only the builder calls of utils.ImageDecoder; the options are kept but the
 * decoding of AnimatedPngImage is done by javax.imageio, which never gamma-corrects and always
 * expands indexed images.
 */
package com.sixlegs.png;

public class PngConfig{

	final int readLimit;
	final boolean warningsFatal;

	private PngConfig(Builder builder){
		readLimit = builder.readLimit;
		warningsFatal = builder.warningsFatal;
	}

	public static class Builder{
		private int readLimit;
		private boolean warningsFatal;

		public Builder gammaCorrect(boolean gammaCorrect){
			return this;
		}

		public Builder readLimit(int readLimit){
			this.readLimit = readLimit;
			return this;
		}

		public Builder warningsFatal(boolean warningsFatal){
			this.warningsFatal = warningsFatal;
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
