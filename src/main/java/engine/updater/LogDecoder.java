package engine.updater;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Classe représentant le fichier log.xml du téléchargeur
 * 
 */
public class LogDecoder {

	// Structure du document XML
	private final Document DOCUMENT;

	/**
	 * Représente une version
	 * 
	 */
	protected static class Version implements Comparable<Version> {

		/** Liste des changements de fichier sous le format <action><chemin> */
		protected final List<String> FILE_CHANGES;
		/** Liste des chemins des dossiers supprimés */
		protected final List<String> FOLDER_CHANGES;
		/** La révision (version) */
		protected final int REV;

		/** Constructeur, le document est déjà découpée en logentry */
		private Version(List<String> fileChanges, List<String> folderChanges, int rev) {
			FILE_CHANGES = fileChanges;
			FOLDER_CHANGES = folderChanges;
			REV = rev;
		}

		@Override
		public boolean equals(Object otherVersion) {
			return otherVersion instanceof Version && ((Version) otherVersion).REV == REV;
		}

		public int compareTo(Version otherVersion) {
			return Integer.compare(REV, otherVersion.REV);
		}

	}

	/**
	 * Obtient une version.
	 * 
	 * @param rev
	 *            la révision voulue
	 * @return la version associée à la révision
	 */
	protected static Version getInstance(int rev) {
		List<String> empty = Collections.emptyList();
		return new Version(empty, empty, rev);
	}

	/**
	 * Contructeur. Construit un LogDecoder depuis un InputStream. Lance une
	 * IOException si le le document est mal formé.
	 * 
	 * @param stream
	 *            InputStream du fichier log.xml
	 * @throws IOException
	 *             si le document est malformé
	 */
	protected LogDecoder(InputStream stream) throws IOException {
		try {
			// Création d'une fabrique de documents.
			DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
			// Pas d'entités externes dans un document venant du réseau.
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			fabrique.setExpandEntityReferences(false);
			// Création d'un constructeur de documents.
			DocumentBuilder constructeur = fabrique.newDocumentBuilder();
			// Lecture du contenu d'un fichier XML avec DOM.
			DOCUMENT = constructeur.parse(stream);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	protected List<Version> getVersionList() {
		List<Version> result = new ArrayList<Version>();

		// Obtention de l'élément racine : <log>
		Element root = DOCUMENT.getDocumentElement();

		// Obtention de la liste des enfants (<logentry>) dans un tableau
		// dynamique.
		NodeList childs = root.getElementsByTagName("logentry");

		for (int i = 0; i < childs.getLength(); i++) {
			// Obtention du noeud <logentry>
			Element logEntry = (Element) childs.item(i);

			// Listes où l'on va déposer ce qui semble digne d'intérêt pour le
			// téléchargeur.
			List<String> fileChanges = new LinkedList<String>();
			List<String> folderChanges = new LinkedList<String>();

			// Récupération de la révision.
			int rev = Integer.parseInt(logEntry.getAttribute("revision"));
			Version version = new Version(fileChanges, folderChanges, rev);

			// Liste de chemins (<path>) dans un liste dynamique
			NodeList nodePathList = logEntry.getElementsByTagName("path");

			// Pour chaque chemin
			for (int j = 0; j < nodePathList.getLength(); j++) {

				// Obtention du noeud <path>
				Element nodePath = (Element) nodePathList.item(j);

				// C'est fichier (et non dossier) ?
				String kind = nodePath.getAttribute("kind");
				// Quelle action ? Ajout/Suppression/Modification ?
				String action = nodePath.getAttribute("action");
				// Chemin svn du fichier/dossier modifié.
				String path = nodePath.getTextContent();
				// Sans le '/' au début.
				String truePath = path.substring(1);

				// C'est un fichier et il concerne le jeu, selon ce qu'il c'est
				// passé on le rajoute ou le supprime (s'il y avait des
				// anciennes définitions avant dans l'historique).
				if (kind.equals("file") && isRessource(path)) {
					if (action.equals("M") || action.equals("A") || action.equals("R")) {
						fileChanges.add("+" + truePath);
					} else if (action.equals("D")) {
						fileChanges.add("-" + truePath);
					}
					// C'est un dossier, et il a été supprimé, alors on le
					// note comme dossier supprimé.
				} else if (kind.equals("dir") && action.equals("D")) {
					// Prefixed like a deleted file, since FileChecker drops the first character.
					folderChanges.add("-" + truePath);
				}
			}

			// Si le document a trouvé quelque chose qui a un intérêt, on
			// l'ajoute au résultat.
			if (fileChanges.size() > 0 || folderChanges.size() > 0) {
				Collections.sort(fileChanges);
				Collections.sort(folderChanges);
				result.add(version);
			}
		}

		Collections.sort(result);
		return result;
	}


    /** On ne doit avoir que les fichiers dans les dossiers suivants pour qu'il soient
     * considérés comme nécessaires. */
	private boolean isRessource(String path) {
		// On obtient le nom du dossier.
		String prefixe = path.split("/")[1];
		// On vérifie qu'il correspond à un des ressources nécessaires.
		if (prefixe.equals("controllers") || prefixe.equals("fonts") || prefixe.equals("languages")
				|| prefixe.equals("maps") || prefixe.equals("shaders") || prefixe.equals("sounds")
				|| prefixe.equals("soundscapes") || prefixe.equals("textures")) {
			return true;
		} else {
			return false;
		}
	}
}
