package engine.texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>TextureTable</code> gère le cache des texture chargées.
 * 
 */
public final class TextureTable {
	
	/**
	 * Retourne toutes les texture avec le préfixe demandé.
	 * @param prefixe Le préfixe que contiennent les textures.
	 * @param frames Le nombre de texture à trouvé.
	 * @return Le tableau contenant toutes les textures demandées.
	 */
	public static Texture[] computeTextures(String prefixe, int frames) {
		// Names follow the pattern prefix*index. Missing frames come back as the error texture
		// through get.
		Texture[] resultat = new Texture[frames];
		for(int i = 0; i < resultat.length; ++i) {
			resultat[i] = get(prefixe + "*" + i);
		}
		return resultat;
	}
	
	/**
	 * Retourne toutes les texture avec le préfixe demandé, sans compter leur nombre.
	 * @param prefixe prefixe Le préfixe que contiennent les textures.
	 * @return Le tableau contenant toutes les textures demandées.
	 */
	public static Texture[] computeTextures(String prefixe) {
		// Stops at the first missing index. For example, with a*0, a*1 and a*3 present, it returns
		// two textures. The result is empty if prefix*0 is absent, and no error texture is ever
		// substituted.
		List<Texture> resultat = new ArrayList<Texture>();
		int i = 0;
		while(true) {
			String name = prefixe + "*" + i;
			if(HASHMAP.containsKey(name)) {
				resultat.add(HASHMAP.get(name));
			}
			else {
				break;
			}
			++i;
		}
		return resultat.toArray(new Texture[resultat.size()]);
	}
	
	/**
	 * Le cache des textures chargées.
	 */
	private static final Map<String, TextureImage> HASHMAP = new HashMap<String, TextureImage>();
	
	/**
	 * Ajoute une texture au cache.
	 * @param name Le nom à associer à la texture.
	 * @param texture La texture.
	 */
	protected static void put(String name, TextureImage texture) {
		// Null entries, such as out-of-bounds sub-textures, are not stored. The resulting gap ends
		// the scan in computeTextures(prefixe).
		if(texture != null) {
			// The texture registered first is kept, and a later one with the same name is not
			// stored.
			if(!HASHMAP.containsKey(name)) {
				HASHMAP.put(name, texture);
			}
			else {
				System.err.println("Collision on " + name + ", overwriting.");
			}
		}
	}

	/**
	 * Ajoute un tableau de texture au cache.
	 * @param prefixe Le préfixe que contiennent les textures.
	 * @param textures Le tableau à ajouter.
	 */
	protected static void put(String prefixe, TextureImage[] textures) {
		for(int i = 0; i < textures.length; ++i) {
			// For example, "tiles" gives "tiles*0", "tiles*1" and so on.
			String name = prefixe + "*" + i;
			put(name, textures[i]);
		}
	}
	
	/**
	 * Retourne la texture associé au nom demandé.
	 * @param name Le nom de la texture.
	 * @return La texture associé au nom demandé.
	 */
	public static Texture get(String name) {
		Texture texture = HASHMAP.get(name);
		// Requires an "error" entry. Without it, this call keeps recursing.
		if(texture == null) {
			System.err.println("Texture not found: " +  name);
			return get("error");
		}
		return texture;
	}
	
	/**
	 * Vérifie si une texture avec le nom demandé existe.
	 * @param name name Le nom de la texture.
	 * @return True si une texture existe, false sinon.
	 */
	public static boolean exist(String name) {
		return HASHMAP.containsKey(name);
	}
	
	/**
	 * Libère les textures du cache.
	 */
	public static void destroy() {
		// Textures are deleted in OpenGL, but the map still holds them afterwards.
		for(TextureImage texture:HASHMAP.values()) {
			texture.destroy();
		}
	}
	
	private TextureTable() { /* Can't be instantiated. */ }
}
