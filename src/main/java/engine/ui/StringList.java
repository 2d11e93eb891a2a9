package engine.ui;

/**
 * Classe implémentant une liste défilante de chaînes de caractères
 * 
 */
public class StringList extends GenericList<String> implements Component {

	/**
	 * Crée une liste de String, l'affichage se fera à partir du bord inférieur
	 * gauche.
	 * 
	 * @param x
	 *            Position X
	 * @param y
	 *            Position Y
	 * @param width
	 *            Largeur du contour de la liste
	 * @param heightOfALine
	 *            Hauteur d'une ligne de la liste
	 * @param sizeOfList
	 *            Nombre de lignes de la liste
	 * @param selectable	si le composant peut contenir un string et être selectionné
	 */
	public StringList(int x, int y, int width, int heightOfALine, int sizeOfList, boolean selectable) {
		super(x, y, width, heightOfALine, sizeOfList, selectable);
	}
}
