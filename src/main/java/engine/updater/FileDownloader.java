package engine.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import main.Configuration;
import main.LoadingHandler;

/**
 * Classe permettant le téléchargement des fichiers manquants par rapport à la
 * version sur le serveur de téléchargement.
 * 
 */
public final class FileDownloader {
	
	private static int version;

	/**
	 * Temps en secondes après lequel on annule le téléchargement d'un fichier.
	 */
	protected static final int TIMEOUT_SECONDS = 10;

	/**
	 * Cette méthode gère les téléchargements de fichiers depuis le serveur. On
	 * vérifie au préalable quels fichiers manquent par rapport aux fichiers
	 * actuellement possédés.
	 * 
	 * @param downloadOnlyMissingFiles
	 *            s'il faut partir de la version enregistrée du client pour
	 *            rechercher les nouveaux fichiers
	 * @param handler
	 *            gestionnaire notifié de la progression du téléchargement
	 */
	public static void downloadFiles(boolean downloadOnlyMissingFiles, LoadingHandler handler) {
		handler.update(0.0f, LoadingHandler.State.download);
		
		List<String> missingFiles = FileChecker.getMissingFileList(downloadOnlyMissingFiles);
		if (missingFiles.isEmpty()) {
			System.out.println("Nothing to download.");
			handler.update(1.0f, LoadingHandler.State.download);
			return;
		}

		int oldRev = Configuration.version;
		int newRev = FileDownloader.version;
		
		final int size = missingFiles.size();
		System.out.println("Updating from " + oldRev + " to " + newRev + ".");
		System.out.println(size + " files to download.");

		// Compteur et booleen traduisant s'il y a eu une erreur lors du
		// téléchargement des fichiers.
		int index = 0;
		boolean noProblem = true;
		long allMs = System.currentTimeMillis();
		for (String fileToDownload : missingFiles) {
			try {
				index++;
				long ms = System.currentTimeMillis();
				downloadAFileFromServer(fileToDownload);
				ms = System.currentTimeMillis() - ms;
				System.out.println("Downloaded file " + index + "/" + size + " " + fileToDownload + " in " + ms
						+ " milliseconds.");
			} catch (IOException e) {
				// Supprime le fichier en erreur du drive s'il existe.
				System.err.println("An error occured while downloading file " + index + "/" + size + " "
						+ fileToDownload + " : " + e.getMessage());
				String hardDrivePath = Configuration.gamePath + fileToDownload.replace('/', File.separatorChar);
				File file = new File(hardDrivePath);
				if (isInGameFolder(file)) {
					file.delete();
				}
				noProblem = false;
			}
			float ratio = ((float)index) / size;
			handler.update(ratio, LoadingHandler.State.download);
		}
		
		allMs = System.currentTimeMillis() - allMs;
		System.out.println("Downloaded " + size + " files in " + (allMs/1000) + " seconds.");

		// S'il y a eu une erreur on affiche un message d'erreur.
		if (!noProblem) {
			System.err.println("Couldn't download every files, the client isn't up to date.");
		} else {
			System.out.println("Client up to date.");
			Configuration.version = newRev;
			Configuration.writeConfigFile();
		}
		handler.update(1.0f, LoadingHandler.State.download);

	}
	
	protected static void changeCurrentVersion(int newVersion) {
		version = newVersion;
	}

	/**
	 * Télécharger et écrire sur le disque dur un fichier depuis le serveur de
	 * téléchargement. Crée les répertoires qui n'existent pas sur le disque
	 * dur, mais les répertoires présents sur le disque dur ne sont pas
	 * supprimés s'ils n'existent pas dans l'InputStream représentant
	 * l'arborescence des fichiers distants.
	 * 
	 * @param fileToDownload
	 *            Chemin du fichier à télécharger par rapport au répertoire de
	 *            jeu.
	 * 
	 * @throws IOException
	 *             S'il y a eu une erreur lors du téléchargement ou de l'écriture
	 *             sur le disque dur
	 */
	private static void downloadAFileFromServer(String fileToDownload) throws IOException {

		String internetPath = Configuration.downloadServer + fileToDownload;
		String hardDrivePath = Configuration.gamePath + fileToDownload.replace('/', File.separatorChar);
		if (!isInGameFolder(new File(hardDrivePath))) {
			throw new IOException("Path outside of the game folder: " + fileToDownload);
		}
		URL url = new URL(internetPath);

		URLConnection connection = url.openConnection();

		connection.setConnectTimeout(1000 * TIMEOUT_SECONDS);
		connection.setReadTimeout(1000 * TIMEOUT_SECONDS);

		InputStream input = connection.getInputStream();

		// Crée le répertoire supposé être le dossier parent.
		File file = new File(hardDrivePath);
		File directory = file.getParentFile();
		directory.mkdirs();

		// Crée le fichier.
		file.createNewFile();

		// Remplit le nouveau fichier crée et ferme tout, même après une erreur.
		try (input; FileOutputStream writeFile = new FileOutputStream(file)) {
			for (int octet = input.read(); octet != -1; octet = input.read()) {
				writeFile.write(octet);
			}
		}
	}

	/**
	 * Vérifie qu'un fichier se trouve bien dans le répertoire de jeu.
	 * 
	 * @param file
	 *            le fichier à vérifier
	 * @return vrai si le fichier est contenu dans le répertoire de jeu
	 */
	private static boolean isInGameFolder(File file) {
		try {
			String basePath = new File(Configuration.gamePath).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Pas de classe représentant le Downloader, on ne doit pas instancier une
	 * deuxième fois cette classe unique.
	 */
	private FileDownloader() {
	}
}
