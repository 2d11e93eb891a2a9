/*
 * Keeps one record of finished games, a list of scores and a running play time, and stores it in a
 * file in the game folder as a serialized object encrypted with DES. A static block builds the key
 * and cipher once, and init and write each switch that shared cipher to their own mode before use,
 * so the two must not run at the same time. init swaps in the stored record, or creates the file
 * from the current one, and updateAndWrite adds a game and rewrites the whole file. The record
 * starts empty, so calling updateAndWrite before init overwrites the stored record with the new
 * game alone.
 */
package main;

import game.entities.SingletonWorldspawn;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import utils.LocalisedText;

public class Statistics implements Serializable{

	private static final long serialVersionUID = 8083361770413156595L;

	/**
	 * One finished game: its score and a localised line built from the score and the map name. The
	 * text is built once and serialized with the score, so reading the file back does not rebuild
	 * it.
	 */
	private static class Score implements Serializable, Comparable<Score>{

		private static final long serialVersionUID = 2722640482015648188L;

		private final int SCORE;
		private final String TEXT;

		private Score(SingletonWorldspawn datas){
			SCORE = datas.getScore();
			final String key = datas.isMultiplayer() ? "statsScoreCoop" : "statsScoreSolo";
			TEXT = LocalisedText.getStringFor(key, datas.getScore(), datas.getMapName());
		}

		@Override
		public String toString(){
			return TEXT;
		}

		@Override
		public int compareTo(Score another){
			// The operands are swapped so higher scores sort first, for example 30 before 10.
			// Equal scores fall back to ascending order of their text.
			int ret = Integer.valueOf(another.SCORE).compareTo(SCORE);
			if(ret == 0){
				return this.TEXT.compareTo(another.TEXT);
			}
			return ret;
		}
	}

	/**
	 * The DES key is derived from the host name and the user name.
	 */
	private static Statistics instance = new Statistics();
	private static SecretKey key;
	private static Cipher cipher;

	static{
		String password = "";
		try{
			try{
				password += InetAddress.getLocalHost().getHostName();
				password += System.getProperty("user.name");
			}catch(Exception e){
				password = "";
			}
			// DESKeySpec uses only the first 8 bytes, so with a 10-byte host name the key comes
			// from the host name alone and the user name has no effect.
			final byte[] bytes = password.getBytes();
			// DESKeySpec needs 8 bytes: short host and user names are padded with zeros.
			final DESKeySpec desKeySpec = new DESKeySpec(Arrays.copyOf(bytes, Math.max(8, bytes.length)));
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(desKeySpec);
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		}catch(Exception e){
			// With no cipher, init and write throw at cipher.init inside their own try blocks and
			// only print an error, so the game runs on without saved statistics.
			key = null;
			cipher = null;
		}
	}

	private static final String FILENAME = "stats.bin";

	public static void init(){
		final File file = new File(Configuration.gamePath+FILENAME);
		if(file.exists()){
			InputStream inRaw = null;
			CipherInputStream inCry = null;
			ObjectInputStream inSer = null;
			try{
				cipher.init(Cipher.DECRYPT_MODE, key);
				inRaw = new BufferedInputStream(new FileInputStream(file));
				inCry = new CipherInputStream(inRaw, cipher);
				// Only the three classes that make up a record may be resolved. Any other class
				// name in the stream aborts the read before that class is loaded.
				inSer = new ObjectInputStream(inCry){
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
						final String name = desc.getName();
						if(!name.equals(Statistics.class.getName()) && !name.equals(Score.class.getName())
								&& !name.equals(ArrayList.class.getName())){
							throw new InvalidClassException(name, "Unexpected class in statistics file");
						}
						return super.resolveClass(desc);
					}
				};
				// If anything fails, the current in-memory record stays and the file is left as it
				// is, so the next write replaces it.
				instance = (Statistics) inSer.readObject();
			}catch(Exception e){
				System.err.println("An error occured while loading statistics. "+e.getMessage());
			}finally{
				close(inRaw);
				close(inCry);
				close(inSer);
			}
		}else{
			try{
				System.out.println("Statistics cannot be found, creating a new file.");
				file.createNewFile();
				write();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	public static void write(){
		final File file = new File(Configuration.gamePath+FILENAME);
		OutputStream outRaw = null;
		CipherOutputStream outCry = null;
		ObjectOutputStream outSer = null;
		try{
			// The cipher is set up before the file is opened, so a failed key setup leaves the
			// existing file alone. Once FileOutputStream opens, the old contents are truncated.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			outRaw = new BufferedOutputStream(new FileOutputStream(file));
			outCry = new CipherOutputStream(outRaw, cipher);
			outSer = new ObjectOutputStream(outCry);
			outSer.writeObject(instance);
			// padding: 256 bits.
			outCry.write(new byte[32]);
		}catch(Exception e){
			System.err.println("An error occured while rewriting statistics. "+e.getMessage());
		}finally{
			// Outermost first, so each stream flushes into one still open: the cipher's last block
			// reaches the file.
			close(outSer);
			close(outCry);
			close(outRaw);
		}
	}

	public static void updateAndWrite(SingletonWorldspawn datas){
		instance.update(datas);
		write();
	}

	private static void close(Closeable stream){
		if(stream != null){
			try{
				stream.close();
			}catch(IOException e){
				// nothing to do
			}
		}
	}

	public static List<String> getScores(){
		// A copy is sorted, so the stored list keeps its insertion order. The result is highest
		// score first, each entry as its stored text.
		final List<Score> dump = new ArrayList<>(instance.SCORES);
		Collections.sort(dump);
		final List<String> result = new ArrayList<>(dump.size());
		for(Score score : dump){
			result.add(score.toString());
		}
		return result;
	}

	public static String getPlayTime(){
		// The total is treated as seconds: 3725 becomes 1 hour, 2 minutes and 5 seconds.
		final int time = instance.playTime;
		final int hours = time/3600;
		final int minutes = (time-hours*3600)/60;
		final int seconds = time-(hours*3600)-minutes*60;
		return LocalisedText.getStringFor("statsPlayTime", hours, minutes, seconds);
	}

	/**
	 * Grows by one entry per game with no limit, and duplicates are kept.
	 */
	private final List<Score> SCORES = new ArrayList<>();
	private int playTime = 0;

	private void update(SingletonWorldspawn datas){
		SCORES.add(new Score(datas));
		playTime += datas.getTime();
	}

}
