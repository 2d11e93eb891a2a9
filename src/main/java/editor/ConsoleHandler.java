package editor;

/**
 * Handle errors and warning for the editor
 */
public class ConsoleHandler {
	
	/**
	 * Default handler
	 */
	private static class DefaultHandler extends Handler {
		
		@Override
		public void error(final String string) {
			System.err.println("[Error] : " + string);
		}
		
		@Override
		public void warning(final String string) {
			System.err.println("[Warning] : " + string);
		}
		
		@Override
		public void print(final String string) {
			System.out.println(string);
		}
		
	}
	
	/**
	 * Handler. Implement this to handle errors and warnings. Register with {@link ConsoleHandler#changeCurrentHandler(Handler)}.
	 */
	public static abstract class Handler {
		
		/**
		 * Called when an error is triggered
		 * @param string param
		 */
		public abstract void error(final String string);
		
		/**
		 * Called when a warning is triggered
		 * @param string param
		 */
		public abstract void warning(final String string);
		
		/**
		 * Called as any other message is printed
		 * @param string param
		 */
		public abstract void print(final String string);
		
	}
	
	/**
	 * Curent handler
	 */
	private static Handler currentHandler = new DefaultHandler();
	/**
	 * Every message is also kept here, whatever the handler does, so dump can return the full
	 * history.
	 */
	private static final StringBuffer BUFFER = new StringBuffer();
	/**
	 * Carriage return plus line feed.
	 */
	private static final String NEWLINE = "\r\n";
	
	/**
	 * Error
	 * @param string param
	 */
	public static void error(final String string) {
		// The handler runs before buffering, so if it throws, the message is not kept.
		currentHandler.error(string);
		BUFFER.append(string);
		BUFFER.append(NEWLINE);
	}
	
	/**
	 * Warning
	 * @param string param
	 */
	public static void warning(final String string) {
		currentHandler.warning(string);
		BUFFER.append(string);
		BUFFER.append(NEWLINE);
	}
	
	/**
	 * Common message
	 * @param string param
	 */
	public static void print(final String string) {
		currentHandler.print(string);
		BUFFER.append(string);
		BUFFER.append(NEWLINE);
	}
	
	/**
	 * Dump
	 * @return all messages so far
	 */
	public static String dump() {
		// Returns a copy of everything logged so far. The buffer is never cleared.
		return BUFFER.substring(0);
	}
	
	/**
	 * Register a handler
	 * @param newHandler new handler
	 */
	public static void changeCurrentHandler(final Handler newHandler) {
		// Shared by all callers. Passing null would make every later message throw.
		currentHandler = newHandler;
	}
	
	private ConsoleHandler() {
		// Do nothing
	}
	
}
