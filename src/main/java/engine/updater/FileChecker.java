package engine.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import main.Configuration;

import utils.FileExplorator;

/**
 * Classe vérifiant l'intégrité des fichiers ressources du jeu avec le serveur
 * de téléchargement.
 * 
 */
public final class FileChecker {

	/**
	 * Renvoie une liste de chemins de fichiers à télécharger par rapport à la racine du jeu sur le serveur.
	 * 
	 * @param downloadOnlyMissingFiles
	 *            S'il faut partir de la version enregistrée du client plutôt
	 *            que de la version 0 pour rechercher les nouveaux fichiers
	 * @return la liste des fichiers à télécharger ou vide s'il n'y a rien à
	 *         mettre à jour.
	 */
	protected static List<String> getMissingFileList(boolean downloadOnlyMissingFiles) {

		List<String> resultat;

		try {

			System.out.println("Currently at version " + Configuration.version);

			// Si l'on ne vérifie pas les fichiers de la version précédente du
			// client, on commence à vérifier à partir de la version 0.
			int beginningRev = (downloadOnlyMissingFiles) ? Configuration.version : 0;

			System.out.println("Downloading manifest...");
			LogDecoder decoder;
			// Lecture du fichier de versions, le flux est fermé même si elle échoue.
			try (InputStream manifest = getManifest()) {
				decoder = new LogDecoder(manifest);
			}
			System.out.println("Parsing manifest, "
					+ "checking files to download.");

			// Recherche de la ligne correspondant à la version en cours.
			List<LogDecoder.Version> versions = decoder.getVersionList();
			int currentRevIndex = Collections.binarySearch(versions, LogDecoder.getInstance(beginningRev));
			currentRevIndex = (currentRevIndex < 0) ? -currentRevIndex - 1 : currentRevIndex + 1;

			// L'algorithme reconstruit l'historique des changements à partir
			// de la version de départ pour obtenir les fichiers à télécharger,
			// puis compare avec l'historique complet en partant de la
			// version 0.

			Set<String> setNewRev = new HashSet<String>();
			int rev = beginningRev;
			//for each revision
			for (; currentRevIndex < versions.size(); currentRevIndex++) {
				LogDecoder.Version currentVersion = versions.get(currentRevIndex);
				rev = currentVersion.REV;
				for (String path : currentVersion.FILE_CHANGES) {
					if (path.charAt(0) == '+') {
						setNewRev.add(path.substring(1));
					} else {
						setNewRev.remove(path.substring(1));
					}
				}
				for (String path : currentVersion.FOLDER_CHANGES) {
					String folder = path.substring(1);
					String[] files = setNewRev.toArray(new String[0]);
					for(String file : files) {
						if(file.indexOf(folder) != -1) {
							setNewRev.remove(file);
						}
					}
				}

			}

			// On va refaire le chemin inverse pour générer un ensemble de
			// fichier de la racine à la révision actuelle.
			Set<String> setSupposedFolder = new HashSet<String>();
			for (LogDecoder.Version currentVersion : versions) {
				for (String path : currentVersion.FILE_CHANGES) {
					if (path.charAt(0) == '+') {
						setSupposedFolder.add(path.substring(1));
					} else {
						setSupposedFolder.remove(path.substring(1));
					}
				}
				for (String path : currentVersion.FOLDER_CHANGES) {
					String folder = path.substring(1);
					String[] files = setSupposedFolder.toArray(new String[0]);
					for(String file : files) {
						if(file.indexOf(folder) != -1) {
							setSupposedFolder.remove(file);
						}
					}
				}
			}

			// On remplit un autre ensemble avec les fichiers actuellement
			// existant dans le répertoire de jeu.
			Set<String> setCurrentFolder = new HashSet<String>();
			for (String path : FileExplorator.listAllFiles()) {
				// On supprime la racine du jeu et on remplace le séparateur du
				// dossier actuel par '/' car les dépots svn utilisent partout
				// cette forme.
				String file = path.substring(Configuration.gamePath.length());
				file = file.replace(File.separatorChar, '/');
				setCurrentFolder.add(file);
			}

			resultat = new LinkedList<String>();

			// Pour tous les fichiers supposés exister.
			for (String path : setSupposedFolder) {
				// Si ils n'existent pas dans le dossier courant et que l'on a
				// pas découvert lors du premier passage qu'ils avaient été
				// rajoutés, alors on ajoute le fichier à la liste de
				// téléchargement.
				if (!setCurrentFolder.contains(path) && !setNewRev.contains(path)) {
					resultat.add(path);
				}
			}

			// On rajoute la liste des nouveaux fichiers de la mise à jour.
			for (String string : setNewRev) {
				resultat.add(string);
			}
			
			FileDownloader.changeCurrentVersion(rev);
			return resultat;

		} catch (IOException e) {
			System.err.println("An error occured while checking files to download : " + e.getMessage());
			FileDownloader.changeCurrentVersion(-1);
			return Collections.emptyList();
		}
	}

	/**
	 * Obtenir via la connexion internet l'InputStream du manifeste.
	 * 
	 * @return InputStream distant
	 * @throws IOException
	 *             s'il y a eu une erreur lors du téléchargement du fichier.
	 */
	private static InputStream getManifest() throws IOException {

		String internetPath = Configuration.downloadServer + Configuration.MANIFEST_NAME;
		URL url = new URL(internetPath);

		URLConnection connection = url.openConnection();

		connection.setConnectTimeout(1000 * FileDownloader.TIMEOUT_SECONDS);
		connection.setReadTimeout(1000 * FileDownloader.TIMEOUT_SECONDS);

		return connection.getInputStream();
	}

	/** Constructeur privé pour empêcher l'initialisation. */
	private FileChecker() {
	}

}
