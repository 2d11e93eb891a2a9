package game.utils;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Un objet orientation codée par un réel.
 * <p>
 * L'angle est maintenu en radian dans l'intervalle [0..2pi].
 */
public class OrientationReal implements ReadableOrientationReal, WritableOrientationReal
{
	/**
	 * EPSILON is a fraction of a full turn. equalsRadian tolerates 0.003 * 2pi ≈ 0.0188 rad, which
	 * is 1.08 degrees, the same threshold equalsDegree uses.
	 */
	private static final float	EPSILON	= 0.003f;
	public static final float		DEUXPI	= (float)(2*Math.PI);
	public static final float		PI			= (float)Math.PI;
	
	private float radian;
	
	private static boolean equalsRadian(float radian1, float radian2)
	{
		return Math.abs(radian1-radian2)<EPSILON * DEUXPI;
	}
	
	private static boolean equalsDegree(float degree1, float degree2)
	{
		return Math.abs(degree1-degree2)<1.08f;
	}
	
	public static float getRandomRadian()
	{
		return (float)Math.random()*DEUXPI;
	}

	public static float getRandomDegree()
	{
		return (float)Math.random()*360;
	}

	/**
	 * Subtracts whole turns using floor division. For example, 725 gives 5 and -90 gives 270.
	 * Exactly 0 and 360 are left unchanged, so callers may receive 360.
	 */
	private static float clampDegree(float degree)
	{
		if (degree>360 || degree<0)
		{
			int	diviseur	= (int)Math.floor(degree/360);
			degree	-=diviseur*360;
		}
		return degree;
	}
	
	/**
	 * Same rule in radians. Exactly 2pi is kept rather than folded to 0.
	 */
	private static float clampRadian(float radian)
	{
		if (radian>DEUXPI || radian<0f)
		{
			int	diviseur	= (int)Math.floor(radian/DEUXPI);
			radian	-=diviseur*DEUXPI;
		}
		return radian;
	}
	
	// GET / SET RENDU
	
	/**
	 * Renvoie un vecteur normalisé indiquant une direction aléatoire
	 * @return
	 */
	public static Vector2f getRandomNormalisedVector()
	{
		double radian = Math.random() * DEUXPI;
		
		return new Vector2f((float)Math.cos(radian), (float)Math.sin(radian));
	}
	
	/**
	 * renvoie le vecteur crée à partir de la rotation d'angle rotation
	 * @param rotation
	 * @return
	 */
	public static Vector2f getVectorFromRadian(float rotation)
	{
		return new Vector2f((float)Math.cos(rotation),(float)Math.sin(rotation));
	}
	
	/**
	 * renvoie le vecteur crée à partir de la rotation d'angle rotation
	 * @param rotation
	 * @return
	 */
	public static Vector2f getVectorFromDegree(float rotation)
	{
		return getVectorFromRadian((float)Math.toRadians(rotation));
	}
	
	public static float computeAngleInRadian(ReadableVector2f vector)
	{
		// atan2 returns values in (-pi, pi], so negative results are shifted up one turn. For
		// example, (0, -1) gives -pi/2, which becomes 3pi/2.
		float angle = (float) Math.atan2(vector.getY(), vector.getX());
		return clampRadian(angle);
	}
	
	public static float computeAngleInDegree(ReadableVector2f vector)
	{
		return (float) Math.toDegrees(computeAngleInRadian(vector));
	}
	
	public static float computeAngleInRadian(ReadablePositionReal start, ReadablePositionReal end)
	{
		float angle = (float) Math.atan2(end.getY() - start.getY(), end.getX() - start.getX());
		return clampRadian(angle);
	}
	
	public static float computeAngleInDegree(ReadablePositionReal start, ReadablePositionReal end)
	{
		return (float) Math.toDegrees(computeAngleInRadian(start, end));
	}
	
	/**
	 * Renvoie une orientation dont la rotation est de 0.
	 */
	public OrientationReal()
	{
		this(0f);
	}
	
	/**
	 * si random, renvoie une orientation aléatoire, sinon, elle est initialisée par défaut.
	 * @param random
	 */
	public OrientationReal(boolean random)
	{
		// Math.random is in [0, 1), so a random start lies in [0, 2pi).
		this(random?(float)Math.random()*DEUXPI:0f);
	}
	
	public OrientationReal(float radian)
	{
		this.radian	= radian;
		clamp();
	}
	
	public OrientationReal(Orientation4 angle)
	{
		this.radian	= angle.getRadian();
		clamp();
	}
	
	public OrientationReal(OrientationReal base)
	{
		this(base.radian());
	}
	
	public OrientationReal(ReadableOrientationReal base)
	{
		this(base.radian());
	}
	
	public OrientationReal(ReadableVector2f vector)
	{
		this(computeAngleInRadian(vector));
	}
	
	@Override
	public float radian()
	{
		return radian;
	}

	@Override
	public float degree()
	{
		// Not clamped separately. Its range follows from radian being in [0, 2pi].
		return (float)Math.toDegrees(radian);
	}

	@Override
	public Vector2f toVector()
	{
		return new Vector2f((float)Math.cos(radian), (float)Math.sin(radian));
	}
	// SET

	/**
	 * Change l'angle, clampe en [0..2pi]
	 * @param angle
	 */
	@Override
	public void set(ReadableOrientationReal angle)
	{
		radian=angle.radian();
		clamp();
	}
	
	/**
	 * Change l'angle, clampe en [0..2pi]
	 * @param angle
	 */
	@Override
	public void setRadian(float angle)
	{
		radian	= angle;
		clamp();
	}

	/**
	 * Change l'angle, clampe en [0..2pi]
	 * @param angle
	 */
	@Override
	public void setDegree(float angle)
	{
		radian	= (float)Math.toRadians(angle);
		clamp();
	}

	@Override
	public float radianPlusPi()
	{
		// Returns a clamped value and leaves this orientation unchanged.
		return clampRadian(radian()+PI);
	}

	@Override
	public float degreePlus180()
	{
		return clampDegree(degree()+180);
	}
	// PLUS
	
	/**
	 * Ajoute angle à l'angle. Ajuste si dépassement.
	 * @param angle
	 */
	@Override
	public void addDegree(float angle)
	{
		radian	+= Math.toRadians(angle);
		clamp();
	}

	/**
	 * Ajoute angle à l'angle. Ajuste si dépassement.
	 * @param angle
	 */
	@Override
	public void addRadian(float angle)
	{
		radian	+= angle;
		clamp();
	}

	/**
	 * Oriente vers la destination, avec une vitesse maximum de angle (en degree)
	 * vers la destination (en degree), si dest est atteint, alors la méthode s'arrête.
	 * 
	 * @param angle
	 * @param dest
	 */
	@Override
	public void addTowardDegree(float angle, float dest)
	{
		// The step is clamped to [0, 360], so a negative step is not a reverse turn. For example,
		// -10 becomes 350.
		angle					= clampDegree(angle);
		float	rdegree		= (float)Math.toDegrees(radian);
		
		// Both distances are in [0, 360]. At 10 with dest 350, plusle is 340 and moinsle is 20, so
		// the turn is clockwise by at most 20.
		float	plusle		= clampDegree(dest - rdegree); //Ce qu'il faut additionner au degree pour atteindre dest dans le sens antihoraire
		float	moinsle		= clampDegree(rdegree - dest); //Ce qu'il faut soustraire au degree pour atteindre dest dans le sens horaire
		
		boolean	possibleEquality	= equalsDegree(plusle, moinsle);
		
		// A tie within 1.08 degrees, meaning dest is roughly opposite, turns clockwise. Once dest
		// is reached, both distances are 0 and the step is 0.
		if (possibleEquality || plusle>moinsle)
		{
			// Taking the min with the remaining distance stops exactly on dest instead of
			// overshooting it.
			addDegree(-Math.min(angle, moinsle));
		}
		else
		{
			addDegree(Math.min(angle, plusle));
		}
	}
	
	/**
	 * Oriente vers la destination, avec une vitesse maximum de angle (en radian)
	 * vers la destination (en radian), si dest est atteint, alors la méthode s'arrête.
	 * 
	 * @param angle
	 * @param dest
	 */
	@Override
	public void addTowardRadian(float angle, float dest)
	{
		angle					= clampRadian(angle);
		
		float	plusle		= clampRadian(dest - radian); //Ce qu'il faut additionner à l'angle pour atteindre dest dans le sens antihoraire
		float	moinsle		= clampRadian(radian - dest); //Ce qu'il faut soustraire à l'angle pour atteindre dest dans le sens horaire
		
		// Ties within EPSILON * 2pi turn clockwise, as in the degree version.
		boolean	possibleEquality	= equalsRadian(plusle, moinsle);
		
		if (possibleEquality || plusle>moinsle)
		{
			addRadian(-Math.min(angle, moinsle));
		}
		else
		{
			addRadian(Math.min(angle, plusle));
		}
	}
	
	/**
	 * Oriente vers la destination, avec une vitesse maximum de angle (en degree)
	 * vers la destination (en degree) qui doit se trouver dans le sens antihoraire
	 * par rapport à la valeur de limit (en degree). Si la destination n'est pas atteinte
	 * dans le sens antihoraire, alors l'objet s'oriente dans le sens horaire.
	 * 
	 * @param angle OrientationReal maximum de rotation de l'objet
	 * @param dest Destination de l'orientation
	 * @param limit Borne limite entre la destination et son opposé.
	 */
	@Override
	public void addTowardDegree(float angle, float dest, float limit)
	{
		angle					= clampDegree(angle);
		float	rdegree		= (float)Math.toDegrees(radian);
		
		float	plusle		= clampDegree(dest - rdegree); //Ce qu'il faut additionner au degree pour atteindre dest dans le sens antihoraire
		float	plusle1		= clampDegree(limit - rdegree); //Ce qu'il faut additionner au degree pour atteindre limit dans le sens antihoraire
		
		// Turns counterclockwise only if dest comes before limit going counterclockwise; otherwise
		// it turns clockwise even when that path is longer. At 0 with dest 90 and limit 45, it
		// turns clockwise with up to 270 remaining.
		if (plusle<plusle1)
		{
			addDegree(Math.min(angle, plusle));
		}
		else
		{
			addDegree(-Math.min(angle, clampDegree(rdegree - dest)));
		}
	}
	
	/**
	 * Oriente vers la destination, avec une vitesse maximum de angle (en radian)
	 * vers la destination (en radian) qui doit se trouver dans le sens antihoraire
	 * par rapport à la valeur de limit (en radian). Si la destination n'est pas atteinte
	 * dans le sens antihoraire, alors l'objet s'oriente dans le sens horaire.
	 * 
	 * @param angle OrientationReal maximum de rotation de l'objet
	 * @param dest Destination de l'orientation
	 * @param limit Borne limite entre la destination et son opposé.
	 */
	@Override
	public void addTowardRadian(float angle, float dest, float limit)
	{
		angle					= clampRadian(angle);
		
		float	plusle		= clampRadian(dest - radian); //Ce qu'il faut additionner à l'angle pour atteindre dest dans le sens antihoraire
		float	plusle1		= clampRadian(limit - radian); //Ce qu'il faut additionner à l'angle pour atteindre limit dans le sens antihoraire
		
		// Same rule in radians. If the current angle equals dest, both branches add 0.
		if (plusle<plusle1)
		{
			addRadian(Math.min(angle, plusle));
		}
		else
		{
			addRadian(-Math.min(angle, clampRadian(radian - dest)));
		}
	}

	// privates
	
	/**
	 * Assure que l'angle soit dans [0..2pi]
	 */
	private void clamp()
	{
		// Every constructor and mutator ends here, which keeps radian in [0, 2pi].
		radian	= clampRadian(radian);
	}
}
