/*
 * Manages the renderer's fragment-shader programs, one per member. loadShaders reads each member's
 * file from the shader folder, compiles it against one shared pass-through vertex shader, links it
 * and records the uniform locations of the member's variable names. start binds a program and
 * uploads its arguments by position, stop unbinds any program and destroy deletes them all.
 * loadShaders must run before start, because programID and LOCATIONS are filled only there, and
 * every public method does nothing without OpenGL 2.0 support.
 */
package engine.renderer;

import static org.lwjgl.opengl.GL11.GL_FALSE;
import static org.lwjgl.opengl.GL20.*;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import main.Configuration;

import org.lwjgl.opengl.GL20;

/**
 * Shader class. Each member reflect a different shader fragment program.
 * 
 * @see {@link ShaderEnum#loadShaders()}
 */
public enum ShaderEnum {

	/**
	 * Each member gives its file name and then its uniform names; the order of the names fixes the
	 * order of the arguments that start expects.
	 */
	background("background.frag", "texture", "width_offset", "width_factor", "height_factor"), desaturate(
			"desaturate.frag", "texture", "value", "r", "g", "b"), etherWalk("ether_walk.frag", "texture",
			"texture_ether", "offset_x", "offset_y", "factor"), metaball("metaball.frag", "texture", "warp"), refraction(
			"refraction.frag", "scene", "refract", "factor_s", "factor_t", "angle");

	private final String FILENAME;
	private final String[] VARIABLES;
	private final List<Integer> LOCATIONS;

	private int programID;

	private ShaderEnum(String filename, String... variables) {
		this.FILENAME = filename;
		this.VARIABLES = variables;
		LOCATIONS = new ArrayList<Integer>(VARIABLES.length);
	}

	/**
	 * Active this fragment program and passes the given parameters to it.
	 */
	public void start(Object... parameters) {
		if (!isSupported()) {
			return;
		}

		glUseProgram(programID);
		int parametersSize = parameters.length;
		int locationsSize = LOCATIONS.size();
		// A count mismatch only logs a message; the program stays bound but no uniform is set.
		if (parametersSize > locationsSize)
			System.err.println("Too many arguments. " + parametersSize + " instead of " + locationsSize);
		else if (parametersSize < locationsSize)
			System.err.println("Not enough arguments." + parametersSize + " instead of " + locationsSize);
		else {
			// Arguments map by index, e.g. for metaball parameters[0] goes to texture and
			// parameters[1] to warp; only Integer and Float are uploaded, so a Double such as 0.5
			// instead of 0.5f is skipped without a message.
			for (int i = 0; i < parameters.length; i++) {
				Object value = parameters[i];
				if (value instanceof Integer)
					glUniform1i(LOCATIONS.get(i), (Integer) value);
				else if (value instanceof Float)
					glUniform1f(LOCATIONS.get(i), (Float) value);
			}
		}
	}

	/**
	 * Stops the fragment program.
	 */
	public static void stop() {
		if (!isSupported()) {
			return;
		}
		glUseProgram(0);
	}

	/**
	 * Loads all the shaders of the enum.
	 */
	public static void loadShaders() {
		if (!isSupported()) {
			return;
		}
		// Load Vertex Shader

		String vertexShaderSource = "void main (void) {" + "gl_TexCoord[0] = gl_MultiTexCoord0;"
				+ "gl_FrontColor = gl_Color;" + "gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;" + "}";

		// Compile vertex shader
		int vertexShader = glCreateShader(GL_VERTEX_SHADER);
		// The vertex shader passes on the texture coordinate and colour and transforms the
		// position; it is compiled once and attached to every program.
		glShaderSource(vertexShader, vertexShaderSource);
		glCompileShader(vertexShader);

		String fragShaderSource;
		for (ShaderEnum shader : values()) {
			FileInputStream inputStream = null;
			BufferedReader bufferedReader = null;
			try {
				inputStream = new FileInputStream(Configuration.gamePathShaders + shader.FILENAME);
				// Decoding as US-ASCII turns bytes it cannot map into a replacement character
				// above 127, which the scan below then turns into a space; readLine drops line
				// breaks, so the lines are joined without them.
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "US-ASCII"));
				StringBuilder stringBuilder = new StringBuilder();

				String line = bufferedReader.readLine();
				while (line != null) {
					stringBuilder.append(line);
					line = bufferedReader.readLine();
				}
				fragShaderSource = stringBuilder.toString();
			} catch (IOException e) {
				System.err.println("Error while loading shader " + shader + ": " + e.getMessage());
				// After a read failure the member still gets a program, whose fragment shader
				// outputs the interpolated vertex colour.
				fragShaderSource = "void main(void) { gl_FragColor = gl_Color; }";
			} finally {
				try {
					if (bufferedReader != null) {
						bufferedReader.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			char[] fragShaderChars = fragShaderSource.toCharArray();
			for (int i = 0; i < fragShaderChars.length; i++) {
				char c = fragShaderChars[i];
				if (c < 0 || c > 127) {
					System.err.println("Found a non ASCII char in " + shader + ": " + c);
					fragShaderChars[i] = ' '; // Replace this character with a space
				}
			}
			fragShaderSource = new String(fragShaderChars);
			// Compile fragment shader
			int fragShader = glCreateShader(GL_FRAGMENT_SHADER);
			glShaderSource(fragShader, fragShaderSource);
			glCompileShader(fragShader);

			// A compile error is only printed; linking and the location lookup still go ahead.
			if (glGetShaderi(fragShader, GL_COMPILE_STATUS) == GL_FALSE) {
				System.err.print("Error while compiling " + shader + ": "
						+ GL20.glGetShaderInfoLog(fragShader, 1024));
			}

			// Link vertex and fragment shader
			shader.programID = glCreateProgram();
			glAttachShader(shader.programID, vertexShader);
			glAttachShader(shader.programID, fragShader);
			// Deleting a shader right after attaching it only marks it, and the GL keeps it until
			// the program holding it goes away; this is also why the shared vertex shader can be
			// deleted once, after the loop.
			glDeleteShader(fragShader);
			glLinkProgram(shader.programID);

			// Find the locations
			for (String variable : shader.VARIABLES)
				shader.LOCATIONS.add(glGetUniformLocation(shader.programID, variable));
		}

		glDeleteShader(vertexShader);
	}

	/**
	 * Delete all fragment shaders programs.
	 */
	public static void destroy() {
		if (!isSupported()) {
			return;
		}
		for (ShaderEnum shader : values()) {
			GL20.glDeleteProgram(shader.programID);
		}
	}

	public static boolean isSupported() {
		return Configuration.getSupport().OpenGL20;
	}

}
