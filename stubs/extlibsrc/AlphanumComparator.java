/*
 * Stand-in for the outside class extlibsrc.AlphanumComparator, which no registry serves.
 * Written for this project from its callers: natural order of strings, where runs of digits
 * are compared as numbers ("map2" before "map10") and the rest character by character.
 */
package extlibsrc;

import java.math.BigInteger;
import java.util.Comparator;

public class AlphanumComparator implements Comparator<String>{

	private static int chunkEnd(String s, int start){
		final boolean digits = Character.isDigit(s.charAt(start));
		int end = start+1;
		while(end<s.length() && Character.isDigit(s.charAt(end)) == digits){
			end++;
		}
		return end;
	}

	@Override
	public int compare(String a, String b){
		int i = 0, j = 0;
		while(i<a.length() && j<b.length()){
			final int endA = chunkEnd(a, i), endB = chunkEnd(b, j);
			final String chunkA = a.substring(i, endA), chunkB = b.substring(j, endB);
			int result;
			if(Character.isDigit(chunkA.charAt(0)) && Character.isDigit(chunkB.charAt(0))){
				result = new BigInteger(chunkA).compareTo(new BigInteger(chunkB));
			}else{
				result = chunkA.compareTo(chunkB);
			}
			if(result != 0){
				return result;
			}
			i = endA;
			j = endB;
		}
		return (a.length()-i)-(b.length()-j);
	}
}
