package engine.ui;

import engine.renderer.RendererQuad;
import engine.texture.Texture;
import engine.texture.TextureTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import main.Configuration;

import org.lwjgl.util.vector.Vector2f;

import utils.fields.PerlinNoise2D;
import utils.fields.VectorField;

/**
 * Fond animé de vers Vecteurs/Segments : les vers sont composés de segments de
 * tailles égales, chacun de ces segments a une place bien définie par rapport à
 * son prédeceseur. Un segment n'est qu'un centre de rotation pour le rendu.
 * Les mouvements de vers sont soumis au champ de vecteur généré par la class VectorField.
 * 
 *
 */
public class WormsBackground implements Component {

	private static final Texture WORM_TEXTURE_TAIL = TextureTable.get("ui/worm_tail");
	private static final Texture WORM_TEXTURE_BODY = TextureTable.get("ui/worm_body");
	private static final Texture WORM_TEXTURE_HEAD = TextureTable.get("ui/worm_head");

	// Distances entre les segments
	private static final float WORM_LENGTH = 40;
	//TODO rename as DIST
	private static final int WORM_TAIL = 40;
	private static final int WORM_WIDTH = 50;
	private static final int WORM_DEMIHEIGHT = 60;
	private static final int WORM_HEAD = 45;

	private static final int PERLIN_WIDTH = 8;
	private static final int PERLIN_HEIGHT = 5;

	private final Random RANDOM;
	private final float WIDTH;
	private final float HEIGHT;
	
	private long lastUpdate;

	/**
	 * Un ver est composé de plusieurs segments de longueurs égales, chaque
	 * segment a sa place définie par rapport à son prédécesseur. Le ver est
	 * repéré par les coordonnées spatiales X et Y de chacun de ses segments,
	 * le premier étant la tête.
	 * 
	 *
	 */
	private class Worm {

		private final float[] X;
		private final float[] Y;
		private final int INDEX;
		private final int SIZE;

		/**
		 * Crée un ver d'un nombre aléatoire de segments, tous placés au même
		 * point aléatoire de l'écran.
		 * 
		 * @param index
		 *            Indice du ver, qui détermine sa vitesse
		 */
		private Worm(int index) {
			SIZE = RANDOM.nextInt(5) + 10;

			X = new float[SIZE];
			Y = new float[SIZE];
			
			Arrays.fill(X, RANDOM.nextFloat() * WIDTH);
			Arrays.fill(Y, RANDOM.nextFloat() * HEIGHT);

			INDEX = index;

		}

		/**
		 * Dessine le ver décalé de la translation donnée.
		 * 
		 * @param xOffset
		 *            décalage en x
		 * @param yOffset
		 *            décalage en y
		 */
		private void render(float xOffset, float yOffset) {
			for (int i = SIZE - 1; i >= 1; i--) {
				int pred = i - 1;
				float dx = X[pred] - X[i];
				float dy = Y[pred] - Y[i];
				float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
				//TODO use a spline
				if(i == SIZE - 1){
					RendererQuad.renderOnViewport((int) (X[i] + xOffset), (int) (Y[i] + yOffset), angle,	WORM_WIDTH,
							10, WORM_TAIL/2, -WORM_TAIL/2, WORM_TEXTURE_TAIL, Scheme.WORM_COLOR);
				} else if (i == 1) {
					RendererQuad.renderOnViewport((int) (X[i] + xOffset), (int) (Y[i] + yOffset), angle, WORM_HEAD , 0, 22 , -22, WORM_TEXTURE_HEAD, Scheme.WORM_COLOR);
				}else {
					RendererQuad.renderOnViewport((int) (X[i] + xOffset), (int) (Y[i] + yOffset), angle, WORM_WIDTH, 0,	WORM_DEMIHEIGHT, -WORM_DEMIHEIGHT,
							WORM_TEXTURE_BODY, Scheme.WORM_COLOR);
				}
			}
		}

		private void update(float deltaTime) {
			Vector2f velocity = new Vector2f(VECTOR_FIELD.get(new Vector2f(X[0], Y[0])));
			if (velocity.lengthSquared() > 0) {
				velocity.normalise();
			}
			velocity.translate((float) RANDOM.nextGaussian() * 0.1f, (float) RANDOM.nextGaussian() * 0.1f);
			velocity.scale(4 * INDEX + 20);

			X[0] += velocity.getX() * deltaTime;
			Y[0] += velocity.getY() * deltaTime;

			for (int i = 1; i < SIZE; i++) {
				int pred = i - 1;
				float dx = X[pred] - X[i];
				float dy = Y[pred] - Y[i];

				double angle = Math.atan2(dy, dx);
				X[i] = X[pred] - (float) Math.cos(angle) * WORM_LENGTH;
				Y[i] = Y[pred] - (float) Math.sin(angle) * WORM_LENGTH;
			}

			// Toroidal world, wraps when going out of the screen
			wrap();

		}
		
		//TODO call the wrap before drawing
		private void wrap() {
			if (X[0] > WIDTH) {
				for (int i = 0; i < SIZE; i++)
					X[i] -= WIDTH;
			} else if (X[0] < 0) {
				for (int i = 0; i < SIZE; i++)
					X[i] += WIDTH;
			}
			if (Y[0] > HEIGHT) {
				for (int i = 0; i < SIZE; i++)
					Y[i] -= HEIGHT;
			} else if (Y[0] < 0) {
				for (int i = 0; i < SIZE; i++)
					Y[i] += HEIGHT;
			}
		}
	}

	private boolean active = true;

	private final List<Worm> WORMS;

	private final VectorField VECTOR_FIELD;

	/**
	 * Génère un fond animé de vers représentés sur un champ de vecteur généré
	 * par des fonctions de bruit de Perlin.
	 * 
	 * @param screenWidth
	 *            largeur de l'écran
	 * @param screenHeight
	 *            hauteur de l'écran
	 * @param seed
	 *            graine du générateur aléatoire et du bruit de Perlin
	 */
	public WormsBackground(int screenWidth, int screenHeight, int seed) {

		RANDOM = new Random(seed);
		WIDTH = screenWidth;
		HEIGHT = screenHeight;

		VECTOR_FIELD = new PerlinNoise2D(0.0f, 1.0f, seed, screenWidth / (float) PERLIN_WIDTH, PERLIN_WIDTH, screenHeight
				/ (float) PERLIN_HEIGHT, PERLIN_HEIGHT).getGradient(0.001f).getNormal();

		ArrayList<Worm> list = new ArrayList<Worm>();
		for (int i = 0; i < 20; i++) {
			Worm worm = new Worm(i);
			list.add(worm);

			for (int j = 0; j < 1000; j++) {
				worm.update(0.05f);
			}
		}
		list.trimToSize();
		WORMS = list;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(long time) {
		if (!active) {
			lastUpdate = time;
			return;
		}
		if (lastUpdate == time) {
			return;
		}
		
		float dt = (time - lastUpdate) / 800.0f;
		lastUpdate = time;

		int start = Configuration.isLowFXEnabled ? WORMS.size() / 2 : 0;
		for (int i = start; i < WORMS.size(); i++) {
			Worm worm = WORMS.get(i);
			worm.update(dt);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void render() {
		if (!active) {
			return;
		}

		int start = Configuration.isLowFXEnabled ? WORMS.size() / 2 : 0;
		for (int i = start; i < WORMS.size(); i++) {

			Worm worm = WORMS.get(i);
			
			//TODO optimize, by computing the deltas once and using them a lot
			worm.render(0, 0);
			worm.render(0, HEIGHT);
			worm.render(0, -HEIGHT);
			worm.render(WIDTH, 0);
			worm.render(WIDTH, HEIGHT);
			worm.render(WIDTH, -HEIGHT);
			worm.render(-WIDTH, 0);
			worm.render(-WIDTH, HEIGHT);
			worm.render(-WIDTH, -HEIGHT);

			// Conversion en int nécessaire.
			if (i % 5 == 0) {
				RendererQuad.renderOnViewport(0, 0, (int) WIDTH, (int) HEIGHT, Scheme.MASK_TEXTURE, Scheme.MASK_COLOR);

			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

}
