package main;

/**
 * Callback that reports loading progress together with the stage being loaded.
 */
public interface LoadingHandler {

	/**
	 * Procedure used to update loading status
	 * @param advancement
	 * @param state
	 */
	public void update(float advancement, State state);

	public enum State {
		download, textures, sounds;
	}

}
